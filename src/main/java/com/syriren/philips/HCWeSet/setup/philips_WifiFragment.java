/*
 * Shows the Wi-Fi network the phone is connected to, takes its password, and stores the join
 * details in static fields of PHILIPS_UI for later setup steps. onCreateView reads the connected
 * SSID from WifiManager and strips its quotes. It then finds the matching scan result and keeps
 * its capability string and a derived auth mode code. The Next handler copies the SSID, password,
 * capability and auth mode into PHILIPS_UI. It then raises NEXT, SKIP or no event on the delegate,
 * based on the Bluetooth config flag, the SDK level and the adapter state. One checkbox toggles
 * password visibility; another sets PHILIPS_UI.is_hide_SSID.
 */
package com.syriren.philips.HCWeSet.setup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.models.wifi_scan_info;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup screen for entering the password of the phone's current Wi-Fi network.
 */
public class philips_WifiFragment extends AbstractSetupFragment {
    /**
     * Static, but reassigned from PHILIPS_UI.LOG_TAG in onCreateView, so each new view picks up
     * the current value.
     */
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private TextView mSsidView;
    private EditText mPasswordView;
    private CheckBox mPasswordVisibleView;
    private CheckBox mHiddenSSIDMode;

    private TextView mSecurityTitle;
    private WifiManager wifiManager;
    private Spinner spinner;
    private MyAdapter SSID_Adapter;
    private MyAdapter_hideSSID AuthMode_adapter;
    List<wifi_scan_info> list = new ArrayList<wifi_scan_info>();
    List<String> listAuthmode = new ArrayList<String>();
    /**
     * Capabilities of the scan result whose SSID matches the connected one; stays empty when
     * nothing matches, and is passed on empty in that case.
     */
    private String wifiCapacity="";
    private String CurrentSsid="";
    /**
     * Auth mode code from PHILIPS_UI.translate_auth_mode_from_scanResult for the matching scan
     * result; keeps its initial 0 when nothing matched.
     */
    private int CurSSIDAuth=0;
    private int HiddenSSIDAuth=0;
    /**
     * Looks up a saved configuration by SSID. Saved SSIDs are wrapped in double quotes, so the
     * argument is quoted first: IsExists("Home") matches a config whose SSID is "\"Home\"".
     * Returns null when the platform returns no list or no entry matches.
     */
    public WifiConfiguration IsExists(String  SSID) {  
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();  
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {  
           if (existingConfig.SSID.equals("\""+SSID+"\"")) {  
                return existingConfig;  
            }  
        }  
        return null;   
   }  
    /**
     * Builds this screen for the setup flow; the creation context is ignored.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext aCreationContext) {
            return new philips_WifiFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	TAG = PHILIPS_UI.LOG_TAG;
        final View rootView = inflater.inflate(R.layout.philips_setup_wifi, container, false);
        
        Context ctx = inflater.getContext();
        Typeface regularFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView mTextView = (TextView) rootView.findViewById(R.id.network_heading);
        mTextView.setTypeface(regularFont);
        mTextView = (TextView) rootView.findViewById(R.id.password_heading);
        mTextView.setTypeface(regularFont);
        mTextView = (TextView) rootView.findViewById(R.id.textViewSetup);
        mTextView.setTypeface(regularFont);
        mTextView = (TextView) rootView.findViewById(R.id.textView4);
        mTextView.setTypeface(regularFont);
        
    	registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);
    	// Reset on every view creation, so the hidden-network flag starts off no matter what an
    	// earlier screen left in it.
    	PHILIPS_UI.is_hide_SSID=false;
        // Wifi network name (cannot be edited).
        mSsidView = (TextView) rootView.findViewById(R.id.ssid);
        wifiManager =  (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        // The connected SSID comes back quoted, for example "\"Home\"". Null and the platform's
        // unknown-SSID placeholder are treated as no network here; any other value is shown with
        // its quotes removed.
        CurrentSsid = wifiManager.getConnectionInfo().getSSID();
      	//setup ssid
         if (CurrentSsid==null || "<unknown ssid>".equals(CurrentSsid)) {
         	String temp = getResources().getString(R.string.setup_wifi_network_unavailable);
         	mSsidView.setText(temp );
         	// With a null SSID, the Next handler raises no event, because JoinSSID is null-checked
         	// before any delegate call.
         	PHILIPS_UI.PHONE_SSID = null;                	
         }
         else {
         	mSsidView.setText(removeQuotes(CurrentSsid));
         	PHILIPS_UI.PHONE_SSID = removeQuotes(CurrentSsid);    
         	// Scan results hold SSIDs without quotes, so they are compared with the unquoted
         	// PHONE_SSID. The first match wins. A null list or no match leaves wifiCapacity empty
         	// and CurSSIDAuth at 0.
         	List<ScanResult> scanResults = wifiManager.getScanResults(); 
 	        //check device capability
 	       	if (scanResults != null)
 	       	{
 		       	for (ScanResult scanResult : scanResults) 
 		       	{
 		       		if ( PHILIPS_UI.PHONE_SSID.equals(scanResult.SSID) )//必须用equals
 		       		{
 		       			wifiCapacity = scanResult.capabilities;
 		                CurSSIDAuth = PHILIPS_UI.translate_auth_mode_from_scanResult(scanResult);
 		       			break;
 		       		}
 		       	}	
 	       	} 	         
         }

     	spinner = (Spinner)rootView.findViewById(R.id.Spinner01);
        mPasswordView = (EditText) rootView.findViewById(R.id.password);
        mPasswordVisibleView = (CheckBox) rootView.findViewById(R.id.password_visible);
        mHiddenSSIDMode = (CheckBox)rootView.findViewById(R.id.advanced);
        // Holds the textView4 heading, the last view assigned to mTextView above; the hidden-SSID
        // checkbox hides it.
        mSecurityTitle = mTextView;
        rootView.findViewById(R.id.action_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join details are published only while Wi-Fi is on; with Wi-Fi off the screen
                // raises BACK instead.
                if(wifiManager.isWifiEnabled())
                {
                    String bSSID = PHILIPS_UI.PHONE_SSID;
                    String bPassWord = mPasswordView.getText().toString();
                    
                    Log.w(TAG, " Wifi SSID="+bSSID+ " password=***");  

                    PHILIPS_UI.JoinSSID = bSSID;
                    PHILIPS_UI.JoinSSID_Password = bPassWord;
                    PHILIPS_UI.JoinSSID_Capability = wifiCapacity;
                    // The visible network's auth mode goes into the same field the hidden-network
                    // screen fills from its spinner.
                    PHILIPS_UI.hide_SSID_auth_mode = CurSSIDAuth;
                    // A null or empty SSID raises no event, so the user stays on this screen.
                    if (PHILIPS_UI.JoinSSID != null && (!PHILIPS_UI.JoinSSID.equals(""))) {
                        if (getDelegate() != null) {
                            //do bluetooth search

                            if (PHILIPS_UI.enable_BLE_config) {
                                BluetoothAdapter myBluetoothAdapter = BluetoothAdapter
                                        .getDefaultAdapter();
                                // Outcomes: SDK above 19 with the config flag on gives SKIP if
                                // Bluetooth is off, NEXT if it is on, and no event if there is no
                                // adapter. SDK 19 or lower, or the flag off, gives NEXT.
                                if (Build.VERSION.SDK_INT>19) {
                                    if (myBluetoothAdapter != null) {

                                        if (!myBluetoothAdapter.isEnabled()) {
                                        	 if (getDelegate() != null)
                                        		 getDelegate().onEvent(Event.SKIP);
                                        } else {
                                            if (getDelegate() != null)
                                                getDelegate().onEvent(Event.NEXT);
                                        }
                                    }
                                }
                                else {

	                                if (getDelegate() != null)
	                                	getDelegate().onEvent(Event.NEXT);
	                            }
                            } else {
                                if (getDelegate() != null)
                                	getDelegate().onEvent(Event.NEXT);
                            }
                        }
                    }
                }
               else
                {
                    getDelegate().onEvent(Event.BACK);                  
                }
            }
        });

        mPasswordVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = mPasswordVisibleView.isChecked();
                mPasswordVisibleView.setChecked(checked);
                // A variation has effect only together with TYPE_CLASS_TEXT, so the two are OR-ed;
                // selectAll then selects the whole password after the type change.
                int type = (checked) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                mPasswordView.setInputType(type | InputType.TYPE_CLASS_TEXT);
                mPasswordView.selectAll();
            }
        });
        
        mHiddenSSIDMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
        	{
        		// Only the shared is_hide_SSID flag differs between the two states; the spinner
        		// and security heading are hidden either way, and unchecking also resets
        		// HiddenSSIDAuth to 0.
        		if (isChecked)
        		{
                    PHILIPS_UI.is_hide_SSID =true;
                    spinner.setVisibility(View.INVISIBLE);
                    mSecurityTitle.setVisibility(View.INVISIBLE);
        		}
        		else
        		{
                    PHILIPS_UI.is_hide_SSID =false;
                    spinner.setVisibility(View.INVISIBLE);
                    mSecurityTitle.setVisibility(View.INVISIBLE);
                    HiddenSSIDAuth = 0;
        		}
        	}
        });
        mSsidView.setTypeface(regularFont);
        mPasswordView.setTypeface(regularFont);
        mPasswordVisibleView.setTypeface(regularFont);
        mHiddenSSIDMode.setTypeface(regularFont);
        
    	// The same variable is reused, first for the bold title font and then for the book-weight
    	// font on the Next label.
    	regularFont = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
        TextView mSetupTitle = (TextView)rootView.findViewById(R.id.title);
        mSetupTitle.setTypeface(regularFont);
    			
    	regularFont = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Book.otf");
        TextView mNextButton = (TextView)rootView.findViewById(R.id.action_next);
        mNextButton.setTypeface(regularFont);
    			
        return rootView;
    }

    /**
     * Removes one surrounding pair of double quotes: "\"Home\"" becomes "Home". Null, a
     * one-character string such as "\"", or a string not quoted at both ends comes back unchanged.
     */
    private static String removeQuotes(String str) {
        return (str != null && str.length() > 1 && str.startsWith("\"") && str.endsWith("\"")) ? str.substring(1, str.length() - 1) : str;
    }
}
