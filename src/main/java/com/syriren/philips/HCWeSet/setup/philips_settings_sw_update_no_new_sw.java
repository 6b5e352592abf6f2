/*
 * Shows the message that no new software was found, styled with asset fonts. The back arrow goes
 * to the base class helper with the BACK event, and a single button jumps back to the P2 update
 * state.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * Settings menu logic
 */
public class philips_settings_sw_update_no_new_sw extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext ctx) {
            return new philips_settings_sw_update_no_new_sw();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_no_new_software, container, false);

        final Context ctx = inflater.getContext();
        // The light font goes on the header and body, and textView3 gets the bold font. The views
        // are looked up by layout id, so a layout missing one of them fails when it is styled.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView txt;

        txt     = (TextView) rootView.findViewById(R.id.textView15);
        txt.setTypeface(typeFace);
        String str_SwUpdate = getActivity().getResources().getString(R.string.strSwUpdate);
        txt.setText(str_SwUpdate);

        txt = (TextView) rootView.findViewById(R.id.textView2);
        txt.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        txt = (TextView) rootView.findViewById(R.id.textView3);
        txt.setTypeface(typeFace);

        // The arrow is registered through the base class helper with the BACK event, not with a
        // direct jump as the button below uses.
        registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);


        final Button button = (Button) rootView.findViewById(R.id.button);
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        button.setTypeface(tf);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no delegate the tap does nothing; otherwise the flow jumps straight to the
                // P2 update state.
                if (getDelegate() != null) {
                    getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                }

            }
        });

        return rootView;
    }

}
