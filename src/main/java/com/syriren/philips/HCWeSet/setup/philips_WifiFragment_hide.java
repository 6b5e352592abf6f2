/*
 * Lets the user type a hidden network's SSID, pick its security mode from a spinner and enter a
 * password, then stores these in PHILIPS_UI static fields for later setup steps. The spinner lists
 * PHILIPS_UI.auth_mode_info. Picking an entry updates cur_auth_mode and shows the password row for
 * any entry but the first. Pressing Next with Wi-Fi on and a non-blank SSID sets the
 * hidden-network flag, the auth mode and an empty capability. Depending on the Bluetooth config
 * flag, SDK level and adapter state, it then raises NEXT or asks the system to turn Bluetooth on.
 */
package com.syriren.philips.HCWeSet.setup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup screen for entering a hidden Wi-Fi network with its security mode and password.
 */
public class philips_WifiFragment_hide extends AbstractSetupFragment {
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private EditText mSsidView;
    private EditText mPasswordView;
    private CheckBox mPasswordVisibleView;
    private WifiManager wifiManager;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private MyAdapter_hideSSID SSID_Adapter;
    private TextView view;
    /**
     * Auth mode labels in spinner order; onItemSelected indexes it by position, so it must keep
     * the order handed to the adapter.
     */
    List<String> list = new ArrayList<String>();
    private String mySSID="";
    /**
     * Code for the selected spinner entry, set by onItemSelected; stays 0 until a selection
     * arrives.
     */
    private int cur_auth_mode = 0;
    private LinearLayout Layout_password;
    public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext aCreationContext) {
            return new philips_WifiFragment_hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	TAG = PHILIPS_UI.LOG_TAG;
    	// Obtained through PHILIPS_UI.activity rather than this fragment's own activity.
    	wifiManager = (WifiManager) PHILIPS_UI.activity.getSystemService(Context.WIFI_SERVICE);
        final View rootView = inflater.inflate(R.layout.philips_setup_wifi_hide, container, false);
        
        Context ctx = inflater.getContext();
        Typeface regularFont = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView mTextView = (TextView) rootView.findViewById(R.id.network_heading);
        mTextView.setTypeface(regularFont);
        mTextView = (TextView) rootView.findViewById(R.id.password_heading);
        mTextView.setTypeface(regularFont);
        mTextView = (TextView) rootView.findViewById(R.id.textViewSetup);
        mTextView.setTypeface(regularFont);
        
    	registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);
    	
        spinner = (Spinner)rootView.findViewById(R.id.Spinner01);
        // Cleared before refilling, so creating the view again does not add a second copy of every
        // mode.
        list.clear();
        for (String AuthMode:PHILIPS_UI.auth_mode_info)
        {
            list.add(AuthMode);
        }
        SSID_Adapter = new MyAdapter_hideSSID(inflater,list);
        spinner.setAdapter(SSID_Adapter);
        mSsidView = (EditText) rootView.findViewById(R.id.ssid);
        mPasswordView = (EditText) rootView.findViewById(R.id.password);
        mPasswordVisibleView = (CheckBox) rootView.findViewById(R.id.password_visible);

        rootView.findViewById(R.id.action_next).setOnClickListener(new View.OnClickListener() {	
            @Override
            public void onClick(View v) {
                if (wifiManager.isWifiEnabled()) {	
                    String bSSID = mSsidView.getText().toString();
                    String bPassWord = mPasswordView.getText().toString();

                    Log.w(TAG, " hide Wifi SSID=" + bSSID+ " password=***");
                    // The SSID is trimmed: "  Lab " becomes "Lab", and spaces alone become empty
                    // and raise no event. The password is kept exactly as typed.
                    PHILIPS_UI.JoinSSID = bSSID.trim();
                    PHILIPS_UI.JoinSSID_Password = bPassWord;
                	
                	if (PHILIPS_UI.JoinSSID != null && (!PHILIPS_UI.JoinSSID.equals(""))) {
                        if (getDelegate() != null){

                            //do bluetooth search
                            PHILIPS_UI.is_hide_SSID=true;
                            PHILIPS_UI.hide_SSID_auth_mode = cur_auth_mode;
                            // A hidden network has no scan result, so the capability is sent empty
                            // and the auth mode chosen in the spinner is sent instead.
                            PHILIPS_UI.JoinSSID_Capability="";

                            if (PHILIPS_UI.enable_BLE_config){
                                BluetoothAdapter myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // SDK above 19 with an adapter: NEXT only while Bluetooth is on.
                                // No adapter: no event. SDK 19 or lower, or the config flag off:
                                // NEXT.
                                if (Build.VERSION.SDK_INT>19) {
                                    if (myBluetoothAdapter!=null)
                                    {

                                        // With Bluetooth off, the system enable request is started
                                        // and this click raises no event, so the flow does not
                                        // advance from it.
                                        if(!myBluetoothAdapter.isEnabled())
                                        {
                                            Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivity(intent);
                                        }
                                        else {
                                            if (getDelegate() != null)
                                                getDelegate().onEvent(Event.NEXT);
                                        }
                                    }
                                } else {

                                    if (getDelegate() != null)
                                        getDelegate().onEvent(Event.NEXT);
                                }

                            }
                            else {
                                if (getDelegate() != null)
                                    getDelegate().onEvent(Event.NEXT);
                            }
                        }
                	}
                }
            }
        });

        mPasswordVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = mPasswordVisibleView.isChecked();
                mPasswordVisibleView.setChecked(checked);
                // The visibility variation has effect only together with TYPE_CLASS_TEXT, so both
                // are combined before setting the input type.
                int type = (checked) ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                mPasswordView.setInputType(type | InputType.TYPE_CLASS_TEXT);
                mPasswordView.selectAll();
            }
        });

        // The password row is hidden while the first auth mode is selected
        Layout_password = (LinearLayout)rootView.findViewById(R.id.HideWiFiPassword);
        // Starts hidden to match the first entry, which the spinner shows initially.
        Layout_password.setVisibility(View.INVISIBLE);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            	if (position==0) {
                    Layout_password.setVisibility(View.INVISIBLE);
                } else {
                    Layout_password.setVisibility(View.VISIBLE);
                }
            	
            	// The label at the chosen position is turned into a numeric code by
            	// PHILIPS_UI.translate_auth_mode_from_AuthMode.
            	String auth_mode = list.get(position);
            	cur_auth_mode = PHILIPS_UI.translate_auth_mode_from_AuthMode(auth_mode);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	
            }
                       
          });
        
        mSsidView.setTypeface(regularFont);
        mPasswordView.setTypeface(regularFont);
        mPasswordVisibleView.setTypeface(regularFont);
        
    	regularFont = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
        TextView mSetupTitle = (TextView)rootView.findViewById(R.id.title);
        mSetupTitle.setTypeface(regularFont);
    			
    	regularFont = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Book.otf");
        TextView mNextButton = (TextView)rootView.findViewById(R.id.action_next);
        mNextButton.setTypeface(regularFont);
        
        return rootView;
    }

}
