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
 * First-run welcome page 3 of 3. Next leads to the intro screen.
 */
public class philips_WelcomeFragment3 extends AbstractSetupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_welcome_page_3, container, false);

        Context ctx = inflater.getContext();
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView mTextView = (TextView) rootView.findViewById(R.id.textViewSetup);
        mTextView.setTypeface(font);
        mTextView = (TextView) rootView.findViewById(R.id.textView_welcome);
        mTextView.setTypeface(font);
        font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        mTextView = (TextView) rootView.findViewById(R.id.btn_next);
        mTextView.setTypeface(font);

        // next button: goes to the intro screen
        registerClickListenerForEvent(rootView.findViewById(R.id.btn_next), Event.NEXT);
        // back button: returns to the previous welcome page
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });

        return rootView;
    }

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_WelcomeFragment3();
        }
    }
}
