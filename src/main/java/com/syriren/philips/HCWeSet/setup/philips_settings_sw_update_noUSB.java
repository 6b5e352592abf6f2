/*
 * Shows the USB update prompt. Pressing OK starts a NetThread_upg_api check operation, and a
 * second thread then waits for the operation's static finish flag and jumps based on its static
 * api_result. Result 1 leads to the USB new-software state and 2 to the not-found state. Result 3
 * causes no jump. Any other value leads to the P2 state. Cancel always jumps straight to the P2
 * state.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * Settings menu logic
 */
public class philips_settings_sw_update_noUSB extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext ctx) {
            return new philips_settings_sw_update_noUSB();
        }
    }
    /**
     * Written by the worker thread after each check. Results other than 1, 2 and 3 leave them as
     * they were, so values from an earlier click can remain.
     */
    private boolean isUSBNewSoftwareAvailable = false;
    private boolean isUSBConnected = false;
    private boolean isUSBSWChecked = false;
    /**
     * Volatile because the worker thread clears it while the UI thread reads it on click. It is
     * true from an OK click until that click's worker finishes, so taps in between start nothing.
     */
    private volatile boolean isUpdateRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_nousb, container, false);


        final android.widget.ImageView imageViewBack = (android.widget.ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) {
                    getDelegate().onEvent(Event.BACK);
                }
            }
        });
        TextView btn_cancel    = (TextView) rootView.findViewById(R.id.btn_cancel);
        TextView btn_ok        = (TextView) rootView.findViewById(R.id.btn_ok);
        final Context ctx            = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        btn_cancel.setTypeface(typeFace);
        btn_ok.setTypeface(typeFace);
        btn_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                                    if (getDelegate() != null) {
                                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                                    }
            }
        });

         btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                if (isUpdateRunning) {
                    return;
                }
                isUpdateRunning = true;

                NetThread_upg_api usbupdate = new NetThread_upg_api(PHILIPS_UI.activity);
                // The operation is selected before start(). Its outcome comes back through static
                // fields shared by every NetThread_upg_api, not through this object.
                usbupdate.cur_api_OP = NetThread_upg_api.UPG_API_OP_CHECK_USB;
                // Clearing the shared finish flag before the start keeps a 1 left by an earlier
                // operation from ending the wait below at once.
                NetThread_upg_api.api_finished = 0;
                usbupdate.start();

                Thread t = new Thread(new Runnable() {
                    public void run() {

                        try {
                            // A 200 ms pause comes before the wait. An exception from the sleep is
                            // only printed, and the code carries on.
                            PHILIPS_UI.mySleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Spins without sleeping until the operation sets the shared flag to 1.
                        // isUpdateRunning is cleared only after this wait ends.
                        while(NetThread_upg_api.api_finished != 1){
                            //nothing to do
                        }

                        // Example: api_result 2 sets connected to true and new-software to false,
                        // so the checks below take the not-found jump.
                        if(NetThread_upg_api.api_result == 1){
                            isUSBNewSoftwareAvailable = true;
                            isUSBConnected = true;
                        }else if(NetThread_upg_api.api_result == 2){
                            isUSBNewSoftwareAvailable = false;
                            isUSBConnected = true;
                        }else if(NetThread_upg_api.api_result == 3){
                            isUSBNewSoftwareAvailable = false;
                            isUSBConnected = false;
                        }else{
                            //Jump Failed
                            if (getDelegate() != null) {
                                getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                            }
                        }

                        // The jump is requested from this worker thread through the delegate. With
                        // result 3 neither branch matches, so the screen stays and OK can be
                        // pressed again.
                        if(isUSBNewSoftwareAvailable){
                            //jump available
                            if (getDelegate() != null) {
                                getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE);
                            }

                        }else{
                            if(isUSBConnected && (! isUSBNewSoftwareAvailable)){
                                if (getDelegate() != null) {
                                    getDelegate().onJumpTo(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND);
                                }
                            }
                        }

                        // Cleared last, after any jump request, so that a later OK click can start
                        // a fresh check.
                        isUpdateRunning = false;
                    }
                });
                t.start();

            }
        });

        TextView txt     = (TextView) rootView.findViewById(R.id.textView15);
        // The header reads the shared update string resource. The body gets the light font and the
        // title gets the bold font.
        String str_SwUpdate = getActivity().getResources().getString(R.string.strSwUpdate);
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        txt.setTypeface(typeFace);
        txt.setText(str_SwUpdate);
        txt = (TextView) rootView.findViewById(R.id.text_no_usb_text);
        txt.setTypeface(typeFace);
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        txt = (TextView) rootView.findViewById(R.id.title_no_usb_title);
        txt.setTypeface(typeFace);


        return rootView;
    }

}
