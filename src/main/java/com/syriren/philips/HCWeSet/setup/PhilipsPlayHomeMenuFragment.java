/*
 * Builds the expanded home screen with a six-entry menu list. Labels and icons are paired by index
 * in two parallel arrays given to MyomeMenuListAdapter, and the click handler switches on that
 * same position, so all three must stay in the same order. Most entries make the delegate jump
 * straight to a state. The two web entries instead store a URL and title in PHILIPS_UI and then
 * send NEXT, so these globals are set when the delegate handles the event. The menu button sends
 * BACK.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class PhilipsPlayHomeMenuFragment extends AbstractSetupFragment {
	private MyomeMenuListAdapter menuAdapter;
	private ListView mMenuList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.philips_play_home_open, container, false);		
		
		// INVISIBLE keeps the button's layout space but it takes no taps, so the NEXT listener
		// attached below cannot fire while it stays hidden.
		rootView.findViewById(R.id.imageViewPlus).setVisibility(View.INVISIBLE);
		
		rootView.findViewById(R.id.imageViewMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert getDelegate() != null;
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.BACK);
                }
            }
        });
		
		rootView.findViewById(R.id.imageViewPlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assert getDelegate() != null;
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.NEXT);
                }
            }
        });
		
		// Array order fixes each entry's list position, and the switch below depends on it; for
		// example, index 3 (Learn about Spotify) reaches case 3 and jumps to
		// PHILIPS_SPOTIFY_TUTORIAL.
		String[] menuHelp = { getString(R.string.strMySpeakers), getString(R.string.strGoogleCastApps), getString(R.string.strLearnCast), getString(R.string.strLearnSpotify), getString(R.string.strHelpFeedback), getString(R.string.strAbout)};
		
		mMenuList = (ListView) rootView.findViewById(R.id.listViewHomeMenu);
		
		// Icon i goes with label i; both learn entries use the same drawable. Adding a menu entry
		// needs a matching icon at the same index.
		menuAdapter = new MyomeMenuListAdapter(inflater, menuHelp, new int[] {R.drawable.hamburger_menu_speakers_icon, 
				   																R.drawable.hamburger_menu_appgrid_icon, 
				                                                                  R.drawable.hamburger_menu_learn_icon,
				                                                                  R.drawable.hamburger_menu_learn_icon,
				                                                                  R.drawable.hamburger_menu_question_icon,  
				                                                                  R.drawable.hamburger_menu_aboutinfo_icon, 
				                                   });
		mMenuList.setAdapter(menuAdapter);
        
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {                    

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            	// pos is the row's index in menuHelp, so the case numbers must follow that array.
            	switch (pos){
            	case 0: //My speakers
            		if (getDelegate() != null) {
            			getDelegate().onJumpTo(State.PHILIPS_CONNECTED_SPEAKER_LIST);
                    }
                	break;
            	case 1: //Google Cast Apps         
            		// URL and title are written before NEXT so they are already in place when the
            		// event is handled.
            		PHILIPS_UI.Web_URL = "http://www.google.com/cast/apps";
        			PHILIPS_UI.Web_Title = getString(R.string.strGoogleCastApps);
        			if (getDelegate() != null) {            			
            			getDelegate().onEvent(Event.NEXT);                    	
                    }
                	break;
            	case 2: //Learn about cast            		
            		PHILIPS_UI.Web_URL = "http://www.google.com/cast/learn/audio";
        			// The title comes from strGoogleTutorial, not the strLearnCast menu label.
        			PHILIPS_UI.Web_Title = getString(R.string.strGoogleTutorial);
        			if (getDelegate() != null) {            			
            			getDelegate().onEvent(Event.NEXT);                    	
                    }
                	break;
            	case 3: //Learn about Spotify
            		if (getDelegate() != null) {                    	
            			getDelegate().onJumpTo(State.PHILIPS_SPOTIFY_TUTORIAL);                    	
                    }
                	break;
            	case 4:	//Help and feedback
            		if (getDelegate() != null) {                    	
            			getDelegate().onJumpTo(State.PHILIPS_HELP_FEEDBACK);                    	
                    }
            		break;
            	// Catches position 5 (About) and any other index; About jumps to the home setting
            	// state.
            	default: //About
            		if (getDelegate() != null) {
            			getDelegate().onJumpTo(State.PHILIPS_HOME_SETTING);
                    }
                	break;
            	}
            }

        });
		
		// Context is only needed here to load the font asset.
		Context ctx = inflater.getContext();     
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        TextView title = (TextView)rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);
		
		return rootView;
	}
	
	/**
	 * Returns a new menu fragment on each call and ignores the CreationContext.
	 */
	public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsPlayHomeMenuFragment();
        }
    }
	
	
}
