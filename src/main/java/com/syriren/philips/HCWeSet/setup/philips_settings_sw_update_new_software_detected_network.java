/*
 * Shows the screen offering a software update found over the network, with back, cancel and OK
 * controls that hand all navigation to the setup delegate. onCreateView inflates the layout,
 * styles the text with fonts loaded from assets, and wires the listeners. Cancel jumps to the P2
 * update state and OK jumps to the downloading state. A one-shot flag shared by both buttons lets
 * only the first of them act.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * Settings menu logic
 */
public class philips_settings_sw_update_new_software_detected_network extends AbstractSetupFragment {
    /**
     * Log tag made of the shared UI log prefix plus a suffix for this screen; only the verbose log
     * in onCreateView uses it.
     */
    private static String TAG = PHILIPS_UI.LOG_TAG + "-FwNetUpg";
    /**
     * Set by the first cancel or OK click and never cleared, so for the life of this instance only
     * one of the two buttons can request a jump, and any later taps on either do nothing.
     */
    private boolean isGotoNextFragment = false;
    NetThread_upg_api upg_api;

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext ctx) {
            return new philips_settings_sw_update_new_software_detected_network();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_new_sw_detected_network, container, false);
        ALog.v(TAG,"onCreateView");

        final android.widget.ImageView imageViewBack = (android.widget.ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The assert only acts when assertions are enabled; the null check below is what
                // makes a tap with no delegate do nothing instead of throwing.
                assert getDelegate() != null;
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });


        TextView btn_cancel    = (TextView) rootView.findViewById(R.id.btn_cancel);
        TextView btn_ok        = (TextView) rootView.findViewById(R.id.btn_ok);
        final Context ctx            = inflater.getContext();
        // Fonts are created from asset paths on every view creation: the book weight goes on the
        // buttons, the light weight on the header and body text, and the bold weight on the title.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        btn_cancel.setTypeface(typeFace);
        btn_ok.setTypeface(typeFace);
        // Cancel does not send the BACK event used by the arrow; it jumps directly to the P2
        // update state.
        btn_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if(! isGotoNextFragment){
                    isGotoNextFragment = true;
                    // JUMP DIRECTLY IF POSSIBLE
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                    }
                }

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if(! isGotoNextFragment){
                    isGotoNextFragment = true;
                    // JUMP DIRECTLY IF POSSIBLE
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_DOWNLOADING);
                    }
                }
            }
        });

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView txt     = (TextView) rootView.findViewById(R.id.textView15);
        txt.setTypeface(typeFace);
        // The header text is set from the shared update string resource rather than the layout,
        // which relies on getActivity() being non-null while the view is built.
        String str_SwUpdate = getActivity().getResources().getString(R.string.strSwUpdate);
        txt.setText(str_SwUpdate);

        txt = (TextView) rootView.findViewById(R.id.text_network_new_software_detected_text);
        txt.setTypeface(typeFace);

        txt = (TextView) rootView.findViewById(R.id.text_network_new_software_detected_sod_warning);
        txt.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        txt = (TextView) rootView.findViewById(R.id.title_network_new_software_detected_title);
        txt.setTypeface(typeFace);
        return rootView;
    }

}
