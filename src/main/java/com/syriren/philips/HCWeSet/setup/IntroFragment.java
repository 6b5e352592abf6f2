/*
 * First setup screen. It inflates the intro layout and applies three weights of a font loaded from
 * the app's assets to its two intro texts, the bold heading and the next button. The next button
 * and the back arrow become Event.NEXT and Event.BACK calls on the activity delegate. A click that
 * arrives while the fragment is detached is dropped, because the delegate is null then.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

/**
 * This class is responsible for displaying the introductory fragment and intent in the setup
 */
public class IntroFragment extends AbstractSetupFragment {

    private Context ctx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.philips_intro_1, container, false);
        TextView mTextView;
        ctx = inflater.getContext();
        Typeface font;
        // createFromAsset loads a new Typeface every time the view is created, and throws if the
        // asset file is missing.
        font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        mTextView = (TextView) rootView.findViewById(R.id.textViewSetup);
        mTextView.setTypeface(font);
        mTextView = (TextView) rootView.findViewById(R.id.textView_intro1);
        mTextView.setTypeface(font);
        font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        mTextView = (TextView) rootView.findViewById(R.id.textView2);
        mTextView.setTypeface(font);
        font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        // btn_next is cast to TextView, so the layout's button must be a TextView or one of its
        // subclasses, such as Button.
        mTextView = (TextView) rootView.findViewById(R.id.btn_next);
        mTextView.setTypeface(font);

        // next button: add View.OnClickListener
        registerClickListenerForEvent(rootView.findViewById(R.id.btn_next), Event.NEXT);
        // back button:  adds View.OnClickListener
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the event if the fragment was detached before the click arrived.
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        return rootView;
    }

    /**
     * Factory for creating new intro fragments
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            // The creation context is ignored, because this screen needs no Wi-Fi, device or
            // account input.
            return new IntroFragment();
        }
    }
}
