/*
 * Shown when the final discovery scan found no networks while location was off, and asks the user
 * to turn location on. The screen offers two exits, opening the system location settings or
 * jumping to the home state, and hides the back and next controls. Each time the screen resumes,
 * including on return from the settings, it checks the GPS and network providers and jumps back to
 * discovery once either is enabled.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

/**
 * This fragment is shown when no Wi-Fi networks were found because location is disabled,
 * and offers to open the location settings
 */
public class Philips_DiscoveryNoWiFiSsidList extends AbstractSetupFragment {
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_discovery_no_wifi_ssid_list, container, false);
        // Kept for onResume, which runs after this method and needs a context to reach the
        // location service.
        ctx = inflater.getContext();

        ImageView btn_back = (ImageView) rootView.findViewById(R.id.imageViewBack);
        // Back and next are hidden, so leaving this screen goes through the settings button, the
        // home button or the check in onResume.
        btn_back.setVisibility(View.INVISIBLE);

        TextView next_btn = (TextView) rootView.findViewById(R.id.Next_text);
        next_btn.setVisibility(View.INVISIBLE);

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");
        TextView btn_open_setting = (TextView) rootView.findViewById(R.id.btn_open_setting);
        btn_open_setting.setTypeface(typeFace);
        btn_open_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                // Extras ask the settings screen for a button bar with an empty next label and a
                // localized back label.
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("extra_prefs_set_next_text", "");
                intent.putExtra("extra_prefs_set_back_text", getString(R.string.strConfigingNoWiFiSsidList_setting_intent_back_btn));

                // The settings open as a separate activity; when the user returns, onResume
                // repeats the location check.
                startActivity(intent);
            }
        });

        TextView btn_home = (TextView) rootView.findViewById(R.id.btn_retrun_home);
        btn_home.setTypeface(typeFace);
        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDelegate() != null) {
                    getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
                }
            }
        });

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        TextView tv = (TextView) rootView.findViewById(R.id.textView_intro1);
        tv.setTypeface(typeFace);

        // The light face is applied to both the description and the title.
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView tv1 = (TextView) rootView.findViewById(R.id.textView_network_descption);
        tv1.setTypeface(typeFace);

        TextView title = (TextView) rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);

        return rootView;
    }


    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new Philips_DiscoveryNoWiFiSsidList();
        }
    }


    /**
     * Also runs on first display, so if location is already on by then the screen jumps straight
     * back to discovery.
     */
    @Override
    public void onResume() {
        super.onResume();
        // returning from the settings with location enabled goes back to discovery
        LocationManager locaMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationSettingEnabled = false;
        // An exception from either provider check leaves the flag false, so the user stays on this
        // screen.
        try {
            isLocationSettingEnabled = locaMan.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locaMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception er) {
        }

        if (isLocationSettingEnabled) {
            Log.v(TAG, "FragNoWifiList->LocSetting changed->Discovery");
            if (getDelegate() != null) {
                // Returning to DISCOVERY creates a discovery screen again, whose onCreateView
                // resets the retry counter and starts a new scan.
                getDelegate().onJumpTo(State.DISCOVERY);
            }
        }
    }
}
