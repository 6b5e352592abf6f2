/*
 * Second intro step of setup: it styles the screen with font assets, shows the name of the Wi-Fi
 * network the phone is on, and sends the back and next taps to the setup delegate. The back target
 * depends on two shared static values, PHILIPS_UI.PreviousState and PHILIPS_UI.App_TOS_accept. The
 * SSID is read once, when the view is created. Next is checked at tap time: with Wi-Fi off it
 * shows a dialog that links to the system Wi-Fi settings, and with Wi-Fi on it raises NEXT.
 */
package com.syriren.philips.HCWeSet.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;
import com.syriren.philips.HCWeSet.util.NetUtil;

public class philips_IntroFragment2 extends AbstractSetupFragment {
    /**
     * Set in onCreateView before either listener is attached, so the next-button listener can use
     * it to reach the Wi-Fi service and assets.
     */
    private Context ctx;
    /**
     * Android reports a readable SSID wrapped in double quotes, so the quotes are removed only
     * when both ends have one. For example "\"Home\"" becomes "Home". A lone quote (length 1) and
     * null are returned unchanged.
     */
    private static String removeQuotes(String string) {
        if (string != null && string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        } else {
            return string;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Final copies so the anonymous next-button listener can inflate the dialog and look up
        // the dialog container.
        final LayoutInflater myInflater = inflater;
        final View rootView = inflater.inflate(R.layout.philips_intro_2, container, false);

        ImageView btn_back = (ImageView)rootView.findViewById(R.id.imageViewBack);
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // When the user came from the play-home screen, back jumps straight to a state:
                // PHILIPS_PLAY_HOME if the terms are accepted, otherwise TERMS_AND_CONDITIONS.
                // From anywhere else, back raises SKIP if the terms are accepted and BACK if not.
                // The delegate null checks make the tap do nothing while no delegate is set.
                if( PHILIPS_UI.PreviousState== State.PHILIPS_PLAY_HOME){
                    assert getDelegate() != null;
                    if (PHILIPS_UI.App_TOS_accept) {
                        if (getDelegate() != null) {
                            getDelegate().onJumpTo(State.PHILIPS_PLAY_HOME);
                        }
                    }else{
                        if (getDelegate() != null) {
                            getDelegate().onJumpTo(State.TERMS_AND_CONDITIONS);
                        }
                    }
                }else{
                    assert getDelegate() != null;
                    if (PHILIPS_UI.App_TOS_accept) {
                        if (getDelegate() != null) {
                            getDelegate().onEvent(Event.SKIP);
                        }
                    }else{
                        if (getDelegate() != null) {
                            getDelegate().onEvent(Event.BACK);
                        }
                    }
                }

            }
        });


        ctx = inflater.getContext();
        // One Typeface variable is reused: the light font for the title and intro text, the book
        // font for the next button, and the bold font for the labels and the SSID.
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView title = (TextView)rootView.findViewById(R.id.textViewSetup);
        title.setTypeface(typeFace);

        TextView tempView = (TextView)rootView.findViewById(R.id.textView_intro2);
        tempView.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Book.otf");

        TextView btn_next = (TextView)rootView.findViewById(R.id.btn_next);
        btn_next.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

        TextView tv2 = (TextView)rootView.findViewById(R.id.textView2);
        tv2.setTypeface(typeFace);

        TextView title_currentwifi = (TextView)rootView.findViewById(R.id.textView9);
        title_currentwifi.setTypeface(typeFace);

        TextView tv4 = (TextView)rootView.findViewById(R.id.textViewCurWiFiName);
        tv4.setTypeface(typeFace);
        // The intro text comes from an HTML string resource, so its markup is shown as styled
        // text.
        tempView.setText(Html.fromHtml((String) getText(R.string.StrIntro2Html)));

        // This is the same view as tv4 (same id), so it gets the bold font set above.
        TextView tempView1 = (TextView)rootView.findViewById(R.id.textViewCurWiFiName);
        NetUtil netUtil =new NetUtil(getActivity());

        // ssid stays null when no Wi-Fi or Ethernet interface is found or the lookup throws. The
        // label then shows StrCurWiFiUnknown, as it does for the platform's unknown-SSID
        // placeholder.
        String ssid = null;
        if(netUtil!=null){
            try {
                // The Wi-Fi manager is queried only when NetUtil reports an interface. An
                // exception anywhere in this block is logged and leaves ssid null.
                if(netUtil.checkFirstWifiOrEthernetInterface() == null) {
                    Log.e(PHILIPS_UI.LOG_TAG, "intro networkInterface == null");
                }else{
                    WifiManager wM = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
                    ssid = wM.getConnectionInfo().getSSID();
                }
            }catch (Exception e){
                Log.e(PHILIPS_UI.LOG_TAG, "intro networkInterface error:" + e);
            }

        }
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            tempView1.setText(getText(R.string.StrCurWiFiUnknown));
        }else{
            // The label shows the SSID with its quotes removed, while the log line keeps the raw
            // quoted value.
            tempView1.setText(removeQuotes(ssid));
            Log.e(PHILIPS_UI.LOG_TAG, "intro networkInterface SSID=" + ssid);
        }

        btn_next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi state is read at tap time. A user who turns Wi-Fi on in settings and comes
                // back can tap next again and go on.
                if(!myWifiManager.isWifiEnabled()){
                    View layout = myInflater.inflate(R.layout.philips_dialog, (ViewGroup) rootView.findViewById(R.id.dialog));
                    // Kept final so the settings button's listener can dismiss this dialog.
                    final Dialog dialog = new AlertDialog.Builder(ctx).setView(layout).show();

                    Typeface type = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
                    TextView tv = (TextView)layout.findViewById(R.id.title);
                    tv.setTypeface(type);

                    Button btn_setting = (Button)layout.findViewById(R.id.wifisetting);
                    type = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
                    btn_setting.setTypeface(type);

                    TextView tv1 = (TextView)layout.findViewById(R.id.description);
                    tv1.setTypeface(type);
                    btn_setting.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // Opens the system Wi-Fi settings and closes the dialog. Nothing is
                            // shown again on return, so the user taps next once more.
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }else{

                    if (getDelegate() != null)
                    {
                        getDelegate().onEvent(Event.NEXT);
                    }
                }


            }
        });
        return rootView;
    }


    /**
     * Creates a new IntroFragment
     */
    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            // Returns a new fragment on each call; the creation context is not used.
            return new philips_IntroFragment2();
        }
    }

}
