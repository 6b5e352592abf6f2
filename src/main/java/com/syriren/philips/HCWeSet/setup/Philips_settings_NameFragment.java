/*
 * Lets the user rename the current speaker. The name field starts with
 * PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]. A popup anchored to the menu button offers ten
 * suggested names, and picking one overwrites the field. Save trims the text. If anything is left,
 * it stores the name back into that shared array, starts NetThread_set_castName and pauses 300 ms.
 * In every case it then sends a BACK event to the delegate. The back image is also wired to BACK,
 * and when FRAGMENT_UI is 0 the save view is registered for NEXT as well.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

public class Philips_settings_NameFragment extends AbstractSetupFragment {

	private static final String TAG = PHILIPS_UI.LOG_TAG;
	
	
    /**
     * Shared by the popup listener, which writes suggestions into it, and the save handler, which
     * reads the final name.
     */
    private EditText HintText=null;
    private Context ctx;
    /**
     * Built once per view creation and reused by every tap on the popup button.
     */
    private PopupMenu mPopupMenu;
    
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public Philips_settings_NameFragment() {
	}

	public static Philips_settings_NameFragment newInstance() {
		return new Philips_settings_NameFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.philips_setting_setup_name,
				container, false);

	       HintText = (EditText) rootView.findViewById(R.id.name);
	       // Pre-fills the current name from the shared device info array.
	       HintText.setText(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);
	       
	       // 设置suggestion 列表
	       final ImageView btn_popup_menu = (ImageView)rootView.findViewById(R.id.btn_popup);
	       mPopupMenu = new PopupMenu(inflater.getContext(),btn_popup_menu);
	       
	       MenuInflater menuinflater = getActivity().getMenuInflater();
	       // Fills the menu from a resource whose item ids item_1 to item_10 are matched in the
	       // listener below.
	       menuinflater.inflate(R.menu.speaker_name_list, mPopupMenu.getMenu());
	       btn_popup_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 mPopupMenu.show(); 
				}
			});
	       
	       
	       mPopupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick( MenuItem item ) {

                    // Each known id sets one suggested name string; any other id leaves the field
                    // unchanged.
                    switch ( item.getItemId() ) {
                    case R.id.item_1:
                    	HintText.setText(R.string.name_suggestion_bedroom);
                        break;
                    case R.id.item_2:
                    	HintText.setText(R.string.name_suggestion_chillax);
                        break;
                    case R.id.item_3:
                    	HintText.setText( R.string.name_suggestion_couch_potato);
                    	break;
                	case R.id.item_4:
                		HintText.setText( R.string.name_suggestion_jukebox);
                		break;
                	case R.id.item_5:
                		HintText.setText( R.string.name_suggestion_living_room);
                		break;
                	case R.id.item_6:
                		HintText.setText( R.string.name_suggestion_movie_night);
                		break;
                	case R.id.item_7:
                		HintText.setText( R.string.name_suggestion_saturday_cocoon);
                		break;
                	case R.id.item_8:
                		HintText.setText(R.string.name_suggestion_sleepless_night);
                		break;
                	case R.id.item_9:
                		HintText.setText( R.string.name_suggestion_soundbar);
                		break;
                	case R.id.item_10:
                		HintText.setText(R.string.name_suggestion_study_room);
                		break;
                    }
                    // Returns false for every item, reporting the click as not consumed.
                    return false;
                }
		 	});
	   	
       ctx = inflater.getContext();
       
       Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
       TextView textStr = (TextView) rootView.findViewById(R.id.textViewSetup);
       textStr.setTypeface(typeFace);
       textStr.setText(R.string.strSetSpeakerName);
       
       TextView dscp_view = (TextView) rootView.findViewById(R.id.description);
       dscp_view.setTypeface(typeFace);
       
       // The same view as HintText, since both are found by R.id.name; only its font is set here.
       EditText et_f = (EditText)rootView.findViewById(R.id.name);
       et_f.setTypeface(typeFace);
       
       typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Bold.otf");
       TextView title_view = (TextView) rootView.findViewById(R.id.title);
       title_view.setTypeface(typeFace);
       
       typeFace = Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Book.otf");
       TextView save_view = (TextView) rootView.findViewById(R.id.action_save);
       save_view.setTypeface(typeFace);
       
       // SPK speakers get a different small icon than the layout's default picture.
       if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")){
   			ImageView AV80Speaker = (ImageView)rootView.findViewById(R.id.pic);
   			AV80Speaker.setImageResource(R.drawable.generic_e6_icon_small_for_lists);
   		}
		
		if (PHILIPS_UI.FRAGMENT_UI == 0) {
			registerClickListenerForEvent(rootView.findViewById(R.id.action_save), Event.NEXT);
		}
		
		
		TextView btn_save = (TextView)rootView.findViewById(R.id.action_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            // The text is trimmed, so " Den " is saved as "Den", while a name of only spaces
            // becomes empty and is only logged.
            String curname =  HintText.getText().toString();
			if(curname!=null){
				curname = curname.trim();
				if(curname.equals(""))
				{
					 Log.e(TAG,"NetThread_set_castName blank name");
				}else{
					// The shared array is updated before the send thread starts. The 300 ms sleep
					// runs on the UI thread, before going back.
					PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] = curname;
					Log.e(TAG,"NetThread_set_castName " + curname);
	                NetThread_set_castName set_castName = new  NetThread_set_castName(PHILIPS_UI.activity);
	                set_castName.start();
	                PHILIPS_UI.mySleep(300);
				}
			}	 
			// BACK is sent whether or not a name was saved, so a blank entry simply leaves the
			// screen.
			if (getDelegate() != null) {
				getDelegate().onEvent(Event.BACK);
			}
		  }
		});
		
		
		// The back image raises the same BACK event as a completed save.
		registerClickListenerForEvent(rootView.findViewById(R.id.imageViewBack), Event.BACK);

		return rootView;
	}

	/**
	 * Returns a new fragment for each request; the creation context is not used.
	 */
	public static class Factory implements
			AbstractSetupFragment.AbstractFactory {

		@Override
		public AbstractSetupFragment newInstance(CreationContext context) {
			return new Philips_settings_NameFragment();
		}

	}
}
