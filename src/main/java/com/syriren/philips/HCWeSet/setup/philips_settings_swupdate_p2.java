/*
 * Shows the second software-update screen, a two-row list whose titles come from a string-array
 * resource. Tapping row 0 starts a USB update check. A background thread starts a
 * NetThread_upg_api with the USB-check operation and polls the static api_finished flag every 100
 * ms until it reads 1. It then picks the next setup state from the static api_result. Tapping row
 * 1 jumps straight to the pending-update state. The back arrow sends BACK, and the header gets a
 * light font loaded from assets.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class philips_settings_swupdate_p2 extends AbstractSetupFragment {

    private MySettingListAdapter speakerAdapter;
    private ListView mSpeakerList;
    /**
     * Set when a tap on row 0 starts the check. While it is true, further taps on row 0
     * start no new check.
     */
    private volatile boolean isUSBUpdCheckingInProgress = false;

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext creationContext) {
            return new philips_settings_swupdate_p2();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_swupdate_p2, container, false);
        // The inflater's context is used only to reach the assets for the header font.
        Context ctx = inflater.getContext();

        rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) getDelegate().onEvent(Event.BACK);
            }
        });

        String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.setup_update_p2_items);
        // Both rows get a blank secondary text.
        String[] setpup_update_p2_text = new String [] { " ", " " } ;

        mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings_p2);

        speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setpup_update_p2_text);
        mSpeakerList.setAdapter(speakerAdapter);
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View vi, int pos, long id) {

                if (pos == 0) {
                    if (isUSBUpdCheckingInProgress == false) {
                        isUSBUpdCheckingInProgress = true;
                        // The wait runs on its own thread, so the polling loop below never blocks
                        // the UI thread.
                        new Thread(new Runnable() {
                            public void run() {
                                // The API object gets the activity from the static
                                // PHILIPS_UI.activity, not from this fragment.
                                NetThread_upg_api usbupdate = new NetThread_upg_api(PHILIPS_UI.activity);
                                usbupdate.cur_api_OP = NetThread_upg_api.UPG_API_OP_CHECK_USB;
                                // The finished flag is static and shared, so it is cleared before
                                // start(). Otherwise a 1 left over from an earlier call would end
                                // the poll at once.
                                NetThread_upg_api.api_finished = 0;   //API execute not finish.
                                usbupdate.start();
                                isUSBUpdCheckingInProgress = true;

                                // Poll until the upgrade API call has finished
                                do {
                                    // There is no timeout: the loop keeps waiting while
                                    // api_finished holds any value other than 1.
                                    PHILIPS_UI.mySleep(100);
                                } while (NetThread_upg_api.api_finished != 1);

                                // One more 100 ms pause before api_result is read.
                                PHILIPS_UI.mySleep(100);

                                // A result of 1 leads to the new-software-on-USB screen and 3 to
                                // the no-USB screen. Any other value, for example 0 or 2, leads to
                                // the not-found screen.
                                if (NetThread_upg_api.api_result == 1) {
                                    if (getDelegate() != null) {
                                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE);
                                    }
                                } else if (NetThread_upg_api.api_result == 3) {
                                    if (getDelegate() != null) {
                                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_NOUSB);
                                    }
                                } else {
                                    if (getDelegate() != null) {
                                        getDelegate().onJumpTo(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND);
                                    }
                                }

                            }
                        }).start();
                    }
                } else if(pos == 1) {
                    // Row 1 skips the check and moves straight to the pending-update state,
                    // whether or not a check is running.
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_PENDING_UPDATING);
                    }
                }
            }
        });

        // Make some format for TextView
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);

        // The font is loaded from assets each time the view is created.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        tv.setTypeface(typeFace);

        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setText(str);

        return rootView;
    }

}
