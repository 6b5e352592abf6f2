/*
 * Backs a settings list in which each row's layout is chosen by position from a parallel type
 * array: plain text, arrow, toggle, checkbox or switch. Each row's title and description come from
 * two string arrays at the same index. Arrow rows and the switch row read the auto-timezone entry
 * of the shared CurDevInfo state. The switch listener writes that entry back, updates the time
 * zone entry and description[1], calls notifyDataSetChanged so every row is rebuilt, and then
 * starts a NetThread_set_TimeZone.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

import java.util.TimeZone;

public class ListViewAdapterSettings extends BaseAdapter {

	/**
	 * Public row type codes that callers place in the control_type array; each value selects one
	 * case in getView.
	 */
	public final static int TYPE_PLAINTEXT = 0;
	public final static int TYPE_ARROW = 1;
	public final static int TYPE_TOGGLE = 2;
	public final static int TYPE_CHECKBOX = 3;
	public final static int TYPE_SWITCH = 4;

	private LayoutInflater mInflater ;
	/**
	 * The title, description and type arrays are kept by reference, not copied, so the switch
	 * listener's write to description[1] also changes the caller's array. description and type
	 * must be at least as long as title, because getCount uses title.length and getView indexes
	 * all three by position.
	 */
	private String[] title ;
	private String[] description ;
	private int[] type ;
	private Context ctx ;


	public ListViewAdapterSettings(LayoutInflater inflater,String[] list_title, String[] list_description, int[] control_type) {
		mInflater = inflater;
		title = list_title;
		description = list_description;
		type = control_type ;	
		// The context comes from the inflater and is used here only to load the font asset in
		// getView.
		this.ctx = inflater.getContext(); 
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and ID are both the row position itself (boxed as an Integer for getItem); no data
		// object backs a row.
		return position ;

	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null ;		
		// The typeface is loaded from assets on every call and applied to each row's title and
		// description.
		Typeface typeFace= Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
		 
		// TYPE_ARROW shares its branch with default, so a type code outside 0 to 4 renders as an
		// arrow row and view is never left null.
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

		case TYPE_ARROW:
		default:
			view =  mInflater.inflate(R.layout.list_item_arrow, null);
			
			TextView arrow_title = (TextView) view.findViewById(R.id.arrow_title);
			arrow_title.setTypeface(typeFace);
			arrow_title.setText(title[position]);
			
			//if auto timezone is on, turn the timezone title to grey
			if ((position == 1)
					&& (PHILIPS_UI.CheckSpeakerItemInfo(
							PHILIPS_UI.Pos_AutoTimeZone, "yes") == 1))
				arrow_title.setTextColor(Color.rgb(167, 167, 167));
			
			
			// Description and arrow greying apply to every arrow row when the check returns 1,
			// while the title greying above applies only at position 1, the row whose text the
			// switch listener rewrites through description[1].
			TextView arrow_description = (TextView) view.findViewById(R.id.arrow_description);
			arrow_description.setTypeface(typeFace);
			arrow_description.setText(description[position]);
			
			//if auto timezone is on, turn the text to grey
			if (PHILIPS_UI.CheckSpeakerItemInfo(PHILIPS_UI.Pos_AutoTimeZone, "yes") == 1)
				arrow_description.setTextColor(Color.rgb(167, 167, 167));
			 
			ImageView imageArrow = (ImageView) view.findViewById(R.id.ctrl_arrow); 
			//if auto timezone is on, set the arrow color to grey
			if (PHILIPS_UI.CheckSpeakerItemInfo(PHILIPS_UI.Pos_AutoTimeZone, "yes") == 1)
				imageArrow.setImageResource(R.drawable.generic_arrow_forward_grey);
			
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
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mCheckBox.isChecked())
					{
					}
				}
			});
			
			break;
			
		case TYPE_SWITCH:
			view = mInflater.inflate(R.layout.list_item_switch, null);
			
			TextView switch_title = (TextView) view.findViewById(R.id.switch_title);
			switch_title.setTypeface(typeFace);
			switch_title.setText(title[position]);
			
			TextView switch_description = (TextView) view.findViewById(R.id.switch_description);
			switch_description.setTypeface(typeFace);
			switch_description.setText(description[position]);
			
			final Switch mSwitch = (Switch) view.findViewById(R.id.ctrl_switch);
			
			//set the display of switch item according to the stored auto timezone setting
			if (PHILIPS_UI.CheckSpeakerItemInfo(PHILIPS_UI.Pos_AutoTimeZone, "yes") == 1)
				mSwitch.setChecked(true);			
			else
			{
				// When the check does not return 1, the stored entry is rewritten to exactly "no",
				// so the switch and the shared state agree after the row is drawn.
				PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone] = "no";					
				mSwitch.setChecked(false);
			}
			
			// The listener is attached after setChecked so the initial state set above cannot fire
			// it; attached first, setChecked(true) would run it on each redraw and start a thread.
			mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					if (isChecked)
					{	
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone] = "yes";
						// Turning the switch on copies the device's default zone ID, for example
						// "Asia/Tokyo", into both the time zone entry and description[1], the
						// description of row 1.
						String timezoneID = TimeZone.getDefault().getID();	
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone] = timezoneID;
						description[1] = timezoneID ;	
					}
					else
						PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone] = "no";
					
					// The redraw calls getView for every visible row again, so row 1 shows the new
					// ID and the arrow rows re-run the auto-timezone checks for their grey
					// styling.
					notifyDataSetChanged();
					
					// A thread is started on every change, whether on or off, and only after the
					// shared entries have been written.
					NetThread_set_TimeZone mNetThread_set_TimeZone = new NetThread_set_TimeZone(PHILIPS_UI.activity);
					mNetThread_set_TimeZone.start();	
					
				}});

			
			break;
		}

		return view;
	}
	



}
