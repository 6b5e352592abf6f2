/*
 * Shows the current speaker's details, read from the shared PHILIPS_UI.CurDevInfo array at the
 * Pos_* indexes, in fixed TextViews. Each value replaces the layout's text only when the entry is
 * not null, so a missing entry leaves the layout's default text. Value views use the light font,
 * and the item_1 to item_9 labels use the bold font. When the network type is exactly "Ethernet",
 * the SSID value and one label are hidden.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class PhilipsSettingAbout extends AbstractSetupFragment {
	private final int TYPE_PLAINTEXT = 0;
	private ListView mInformationList;
	private static String TAG = PHILIPS_UI.LOG_TAG + "-DevAbout";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.philips_setting_about, container, false);
		
		rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.BACK);
                }
            }
        });
		
		Context ctx = inflater.getContext();     
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        
        String string;
        
        TextView tv = (TextView)rootView.findViewById(R.id.tv_sw_version);
        tv.setTypeface(typeFace);
        // Each value follows the same steps: set the font, read one array entry, and set the text
        // only if it is non-null.
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_SysVersion];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.tv_google_version);
        tv.setTypeface(typeFace);
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastVersion];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.tv_network_connection_type);
        tv.setTypeface(typeFace);
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_NetworkType];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.tv_ip_address);
        tv.setTypeface(typeFace);
        // tmp and string are both reused for later fields; string is read again in the Ethernet
        // check after the SSID.
        String tmp = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_IpAddr];
        if(tmp != null)
        	tv.setText(tmp);
        
        tv = (TextView)rootView.findViewById(R.id.tv_mac_address);
        tv.setTypeface(typeFace);
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_MacAddr];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.tv_euid);
        tv.setTypeface(typeFace);
        tmp = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_EUID];
        if(tmp != null)
        	tv.setText(tmp);
        
        tv = (TextView)rootView.findViewById(R.id.tv_SSID);
        tv.setTypeface(typeFace);        
        tmp = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_SSID];
        if(tmp != null)
        	tv.setText(tmp);          
        // No SSID on a wired connection
        if( ((string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_NetworkType]) != null) && string.equals("Ethernet"))
        {
			tv.setVisibility(View.INVISIBLE);
        }
        
        tv = (TextView)rootView.findViewById(R.id.tv_timezone);
        tv.setTypeface(typeFace);
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.speaker_name);
        tv.setTypeface(typeFace);
        string = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName];
        if(string != null)
        	tv.setText(string);
        
        tv = (TextView)rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        // The title is always set from resources, whatever CurDevInfo holds.
        String str = getActivity().getResources().getString(R.string.strAboutSpeaker);
        tv.setText(str);
        
        // A second font is loaded for the labels; after this run of lookups tv points at item_8.
        typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
        tv = (TextView)rootView.findViewById(R.id.item_1);
        tv.setTypeface(typeFace);        
        tv = (TextView)rootView.findViewById(R.id.item_2);
        tv.setTypeface(typeFace);        
        tv = (TextView)rootView.findViewById(R.id.item_3);
        tv.setTypeface(typeFace); 
        tv = (TextView)rootView.findViewById(R.id.item_4);
        tv.setTypeface(typeFace);
        tv = (TextView)rootView.findViewById(R.id.item_5);
        tv.setTypeface(typeFace);
        tv = (TextView)rootView.findViewById(R.id.item_6);
        tv.setTypeface(typeFace);
        tv = (TextView)rootView.findViewById(R.id.item_7);
        tv.setTypeface(typeFace);
        tv = (TextView)rootView.findViewById(R.id.item_8);
        tv.setTypeface(typeFace);
        
        // Hide the SSID label on a wired connection
        String nettype = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_NetworkType];
        // This hides the view tv holds at this point, item_8, so item_8 must stay the label paired
        // with tv_SSID.
        if( (nettype != null) && nettype.equals("Ethernet"))
        {
			tv.setVisibility(View.INVISIBLE);
        }
        
        // item_9 is looked up after the Ethernet check, so it is never hidden.
        tv = (TextView)rootView.findViewById(R.id.item_9);
        tv.setTypeface(typeFace);
		
		return rootView;
	}
	
	/**
	 * Returns a new about fragment on each call and ignores the CreationContext.
	 */
	public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsSettingAbout();
        }
    }
	
	
}
