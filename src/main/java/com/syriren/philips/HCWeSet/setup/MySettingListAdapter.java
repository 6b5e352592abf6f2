/*
 * Backs a two-column settings list: for each position, a new row is inflated, and the name from
 * one array and the status from a parallel array fill its two text views, both in the font loaded
 * from assets.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.R;

public class MySettingListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private String[] speaker_name;
    private String[] speaker_status;
	private Context ctx ;
    
    
    public MySettingListAdapter(LayoutInflater inflater, String[] list, String[] UTC_list) {
	        this.inflater=inflater;
	        this.speaker_name = list;
	        // The status array arrives as UTC_list and must be at least as long as the name array,
	        // because getCount counts names while getView indexes both arrays by position; a
	        // shorter status array throws ArrayIndexOutOfBoundsException when that row is drawn.
	        this.speaker_status = UTC_list;
	        this.ctx = inflater.getContext(); 
	    }
	 
		@Override
	    public int getCount() {
	        return speaker_name.length;
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        // Item and ID are both just the position.
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	 
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	 
	        View view = inflater.inflate(R.layout.philips_list_item_settings, null);
	 
	        // The font asset is reloaded on every row request and applied to both text views.
	        Typeface typeFace= Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
			 
			TextView SettingName = (TextView) view.findViewById(R.id.SettingName);
			SettingName.setText(speaker_name[position]);
			SettingName.setTypeface(typeFace);
			 
			TextView SettingStatus = (TextView) view.findViewById(R.id.SettingStatus);
			SettingStatus.setText(speaker_status[position]);
			SettingStatus.setTypeface(typeFace);
			 
	        return view;
	    }

}
