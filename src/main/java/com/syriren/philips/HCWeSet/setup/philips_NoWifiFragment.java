/*
 * Screen shown when Wi-Fi is off, with one button whose action depends on the Wi-Fi state at tap
 * time. If Wi-Fi is already on, it opens ListSpeakersActivity and finishes the host activity.
 * Otherwise it opens the system Wi-Fi settings. This screen does not use the setup delegate.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.ListSpeakersActivity;
import com.syriren.philips.HCWeSet.R;

public class philips_NoWifiFragment extends AbstractSetupFragment {
    /**
     * Set from the inflater's context and used by the button listener to reach the Wi-Fi service.
     */
    private Context ctx;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.philips_no_wifi, container, false);

        ctx = inflater.getContext();

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView tv = (TextView)rootView.findViewById(R.id.description);
        tv.setTypeface(typeFace);

        TextView tv1 = (TextView)rootView.findViewById(R.id.wifisetting);
        tv1.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

        TextView tv2 = (TextView)rootView.findViewById(R.id.title);
        tv2.setTypeface(typeFace);


        rootView.findViewById(R.id.wifisetting).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Built on every tap but used only when Wi-Fi is still off.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                // Because the check runs on each tap, a user who returns from settings with Wi-Fi
                // on taps again to move on.
                if(myWifiManager.isWifiEnabled()){

                    startActivity(new Intent(getActivity(), ListSpeakersActivity.class));
                    // Finishing the host activity means pressing back from the speaker list does
                    // not return to this setup screen.
                    getActivity().finish();

                }else{
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    /**
     * Creates a new NoWifiFragment
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            // Returns a new fragment on each call; the creation context is not used.
            return new philips_NoWifiFragment();
        }
    }

}
