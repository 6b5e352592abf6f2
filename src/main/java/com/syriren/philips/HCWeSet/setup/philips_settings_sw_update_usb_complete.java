/*
 * Shows the end screen of a USB update. It styles its text with asset fonts and hides the back
 * arrow, so the only way out is one button that jumps to the play-home state.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * Settings menu logic
 */
public class philips_settings_sw_update_usb_complete extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext ctx) {
            return new philips_settings_sw_update_usb_complete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_usb_update_complete, container, false);

        final Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView txt;

        txt     = (TextView) rootView.findViewById(R.id.textView15);
        txt.setTypeface(typeFace);
        // The header text is read through getActivity() while the view is built, so this relies on
        // the fragment being attached.
        String str_SwUpdate = getActivity().getResources().getString(R.string.strSwUpdate);
        txt.setText(str_SwUpdate);

        txt = (TextView) rootView.findViewById(R.id.textView2);
        txt.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        txt = (TextView) rootView.findViewById(R.id.textView3);
        txt.setTypeface(typeFace);

        // INVISIBLE keeps the arrow's space in the layout. No listener is attached to it, so back
        // navigation from this screen is removed.
        ImageView imgView = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imgView.setVisibility(View.INVISIBLE);

        final Button button = (Button) rootView.findViewById(R.id.button);
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        button.setTypeface(tf);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This button is the screen's only exit; if there is no delegate the tap is
                // ignored.
                if (getDelegate() != null) {
                    getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
                }

            }
        });

        return rootView;
    }

}
