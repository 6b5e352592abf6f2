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
 * First-run welcome page 1 of 3. SetupActivity adds it directly on the first start of the app.
 * Pages 2 and 3 are the same screen with their own layout.
 */
public class philips_WelcomeFragment1 extends AbstractSetupFragment {

    protected int getLayout() {
        return R.layout.philips_welcome_page_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), container, false);

        Context ctx = inflater.getContext();
        Typeface font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView mTextView = (TextView) rootView.findViewById(R.id.textViewSetup);
        mTextView.setTypeface(font);
        mTextView = (TextView) rootView.findViewById(R.id.textView_welcome);
        mTextView.setTypeface(font);
        font = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        mTextView = (TextView) rootView.findViewById(R.id.btn_next);
        mTextView.setTypeface(font);

        // next button: goes to the next welcome page, from the last one to the intro screen
        registerClickListenerForEvent(rootView.findViewById(R.id.btn_next), Event.NEXT);
        View back = rootView.findViewById(R.id.imageViewBack);
        if (getLayout() == R.layout.philips_welcome_page_1) {
            // The first page has nothing to go back to; the back key there closes the app.
            back.setVisibility(View.INVISIBLE);
        } else {
            registerClickListenerForEvent(back, Event.BACK);
        }

        return rootView;
    }

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_WelcomeFragment1();
        }
    }
}
