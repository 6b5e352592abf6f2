/*
 * Asks whether to install newly found software. onCreateView wires a back arrow that sends BACK, a
 * cancel text that jumps the setup delegate to the state the downloading screen also uses on
 * failure, and an OK text that jumps to the USB updating state. Both buttons share
 * isGotoNextFragment, set by whichever is tapped first, so this fragment instance issues at most
 * one jump from them even under repeated taps. Fonts follow the same asset scheme as the other
 * update screens: book for buttons, light for body text, bold for the heading.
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
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_settings_sw_update_new_software_detected extends AbstractSetupFragment {

    /**
     * Set to true by the first button tap and never reset in this class, so afterwards both
     * buttons do nothing for this instance.
     */
    private boolean isGotoNextFragment = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_new_sw_detected, container, false);
        // set funciton of back button
        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With assertions off this line does nothing; the if below still guards the call.
                assert getDelegate() != null;
                if (getDelegate() != null){
                    getDelegate().onEvent(Event.BACK);
                }

            }

        });

        TextView btn_cancel = (TextView) rootView.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);

        // set font
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        btn_cancel.setTypeface(typeFace);
        btn_ok.setTypeface(typeFace);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isGotoNextFragment) {
                    // The flag is set before the delegate check, so a tap with no delegate still
                    // uses up the one allowed jump.
                    isGotoNextFragment = true;
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                    }
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isGotoNextFragment) {
                    // Setting the flag here also disables cancel, so a quick second tap on either
                    // button cannot start a second transition.
                    isGotoNextFragment =true;
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATING_USB);
                    }
                }
            }
        });

        // set font style
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        // The title and both body texts get the light font loaded just above.
        TextView tv = (TextView)rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);

        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setText(str);

        TextView tv1 = (TextView)rootView.findViewById(R.id.text_new_software_detected_text);
        tv1.setTypeface(typeFace);

        TextView tv2 = (TextView) rootView.findViewById(R.id.text_network_new_software_detected_sod_warning);
        tv2.setTypeface(typeFace);

        // Only the detected-software heading is switched to the bold font.
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView tv3 = (TextView) rootView.findViewById(R.id.title_new_software_detected_title);
        tv3.setTypeface(typeFace);

        return rootView;
    }

    /**
     * Returns a new instance for every request and does not use the creation context.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_sw_update_new_software_detected();
        }
    }

}
