/*
 * Backs a list whose rows are plain text, toggle or checkbox, chosen by position from a type
 * array, with titles and descriptions taken from parallel string arrays. The checkbox row shows
 * and edits the share-usage entry of the shared CurDevInfo array. getView first normalizes that
 * entry to "yes" or "no" and checks the box to match, then the listener writes each later change
 * back to it.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class MyGoogleCastPrivacyListAdapter extends BaseAdapter {


	private final int TYPE_PLAINTEXT = 0;
	private final int TYPE_ARROW = 1;
	private final int TYPE_TOGGLE = 2;
	private final int TYPE_CHECKBOX = 3;
	private final int TYPE_SWITCH = 4;

	private LayoutInflater mInflater ;
	/**
	 * Arrays are kept by reference; description and type must have at least as many entries as
	 * title, which sets the row count.
	 */
	private String[] title ;
	private String[] description ;
	private int[] type ;
	private Context ctx ;

	public MyGoogleCastPrivacyListAdapter(LayoutInflater inflater,String[] list_title, String[] list_description, int[] control_type) {
		mInflater = inflater;
		title = list_title;
		description = list_description;
		type = control_type ;	
		this.ctx = inflater.getContext(); 
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and ID are both the row position.
		return position ;

	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null ;		
		Typeface typeFace= Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
		 
		// Codes 1 and 4, and any other code not handled below, reach default, which inflates
		// nothing and leaves view unset.
		switch (type[position]) {
		
		case TYPE_PLAINTEXT:
			view =  mInflater.inflate(R.layout.list_item_no_ctrl, null);
			

			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			txt_title.setTypeface(typeFace);
			txt_title.setText(title[position]);

			TextView txt_description = (TextView) view.findViewById(R.id.txt_description);
			txt_description.setTypeface(typeFace);
			txt_description.setText(description[position]);
			
			
			break;

			

		case TYPE_TOGGLE:
			view =  mInflater.inflate(R.layout.list_item_toggle, null);

			TextView toggle_title = (TextView) view.findViewById(R.id.toggle_title);
			toggle_title.setTypeface(typeFace);
			toggle_title.setText(title[position]);
			
			TextView toggle_description = (TextView) view.findViewById(R.id.toggle_description);
			toggle_description.setTypeface(typeFace);
			toggle_description.setText(description[position]);

		
			final ToggleButton btn_toogle = (ToggleButton) view.findViewById(R.id.ctrl_togglebutton);
			btn_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (btn_toogle.isChecked())
					{
					}
				}
			});
		
			break;
			
		case TYPE_CHECKBOX:
			view =  mInflater.inflate(R.layout.list_item_checkbox, null);
			
			TextView cbx_title = (TextView) view.findViewById(R.id.cbx_title);
			cbx_title.setTypeface(typeFace);
			cbx_title.setText(title[position]);
			
			TextView cbx_description = (TextView) view.findViewById(R.id.cbx_description);
			cbx_description.setTypeface(typeFace);
			cbx_description.setText(description[position]);
			
			final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.ctrl_checkbox);
			
			// The null test comes first so equals is never called on null. A null entry, or any
			// value other than exactly "yes" (for example "YES" or ""), ends up unchecked with the
			// entry set to "no".
			if(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] == null)
				{
				mCheckBox.setChecked(false);
				PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "no";
				}
			else if(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData].equals("yes")){
					mCheckBox.setChecked(true);
					PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "yes";
				}
			else
				{
				mCheckBox.setChecked(false);	
				PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "no";
				}
				
			
			// Attached after the initial setChecked so that call cannot trigger it; afterwards
			// each tap writes "yes" or "no" straight into the shared entry, with no redraw.
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mCheckBox.isChecked())
					{
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "yes";
					}
					else
					{
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "no";
					}
				}
			});
			
			break;
			
		default:
			break;
		}

		return view;
	}
	



}
