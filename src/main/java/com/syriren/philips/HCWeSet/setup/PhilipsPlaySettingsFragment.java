/*
 * Builds the speaker settings list, whose row titles come from the speaker_setup_item string
 * array. Each row index maps to a target state in transState and to a flag in checkBeforeTrans.
 * Before a flagged row navigates, the fragment checks that a controlled device exists with updated
 * data; if not, it jumps to the no-data error state. is_pressed lets only the first valid tap
 * navigate. onDetach clears that flag and stops the timer started in onCreateView.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.DevicesManager;
import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.util.Timer;
import java.util.TimerTask;

public class PhilipsPlaySettingsFragment extends AbstractSetupFragment {
	private static String TAG = PHILIPS_UI.LOG_TAG + "-DevSett";
	
	private NetThread_get_oob spk_oob = null;
	private MySettingListAdapter speakerAdapter;
	private ListView mSpeakerList;

	private Timer mTimer = null;
	private int timerCount = 0;
	/**
	 * 0 or 1. Set by the first successful row tap, cleared in onCreateView and onDetach, so later
	 * taps are ignored until the view is rebuilt or the fragment detaches.
	 */
	private int is_pressed = 0;
	
	private int oob_checked = 0;

	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			PHILIPS_UI.activity.runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		Log.v(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.philips_play_settings, container, false);
		
		oob_checked = 1;
		
		is_pressed = 0;
		// A new Timer is created each time the view is built; onDetach cancels it.
		mTimer = new Timer();
		timerCount = 0;
		// First run after 200 ms, then every 100 ms at a fixed rate.
		mTimer.scheduleAtFixedRate(mTimerTask, 200, 100);
		
		rootView.findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                assert getDelegate() != null;                
                if (getDelegate() != null) {                	
                	getDelegate().onEvent(Event.BACK);
                }                
            }
        });
		
		String[] setup_item_titles = getActivity().getResources().getStringArray(R.array.speaker_setup_item);		
		// Six blank subtitles, one per row, given to the adapter as a parallel array next to the
		// titles.
		String[] setpup_item_text = { " ", " ", " ", " ", " ", " " };
		
		mSpeakerList = (ListView) rootView.findViewById(R.id.listViewSettings);
		speakerAdapter = new MySettingListAdapter(inflater, setup_item_titles, setpup_item_text);
		mSpeakerList.setAdapter(speakerAdapter);
        
        mSpeakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            	ALog.v(TAG, "onItemClick->" + pos);            	         	
            	// Some entries need up-to-date device data; show the error screen otherwise
            	if (checkBeforeTrans[pos] && !deviceCurrentlyControlledHasDataAvailable()) {
            		ALog.v(TAG, "Open the error fragment");
            		getDelegate().onJumpTo(State.DEVICE_SETTINGS_NO_DATA_ERROR);
            		return;
            	}
            	// The error path above returns before this guard, so repeated taps on a flagged
            	// row with no data keep reaching the error screen, while a normal row navigates
            	// once.
            	if(is_pressed == 0)
            	{
            		is_pressed = 1;
            		if (getDelegate() != null) {                    	
                    	getDelegate().onJumpTo( transState[pos] );                    	
                    }	
            	}            	
            }
        });
		
		Context ctx = inflater.getContext();     
        Typeface typeFace=Typeface.createFromAsset(ctx.getAssets(),"fonts/CentraleSans-Light.otf");
        TextView title = (TextView)rootView.findViewById(R.id.textView15);
        title.setTypeface(typeFace);
		
		return rootView;
	}
	
	public static class Factory implements AbstractSetupFragment.AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new PhilipsPlaySettingsFragment();
        }
    }
	
	@Override
	public void onDetach() {
		is_pressed = 0;		
		if(mTimer!=null)
		{
			Log.v(TAG,"PhilipsPlaySettingsFragment onDetach mTimer!=null");
			// cancel stops future runs, purge drops the cancelled tasks, and clearing the field
			// keeps a later onDetach from cancelling again.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}	
		super.onDetach();
	}

	/**
	 * The && short-circuits, so hasUpdatedData is only called when a device is currently
	 * controlled.
	 */
	private boolean deviceCurrentlyControlledHasDataAvailable() {
		ALog.v(TAG, String.valueOf(DevicesManager.getInstance().getDeviceCurrentlyControlled()));
		return DevicesManager.getInstance().hasDeviceCurrentlyControlled() && DevicesManager.getInstance().getDeviceCurrentlyControlled().hasUpdatedData();        			
	}
	
	/**
	 * Indexed by list position and matching speaker_setup_item order; for example, a tap on row 2
	 * jumps to PHILIPS_SETTINGS_SW_UPDATE_P2.
	 */
	final static int[] transState = {State.PHILIPS_SETTINGS_NAMESPEAKER,State.PHILIPS_SETTING_TIMEZONE_OPTIONS,State.PHILIPS_SETTINGS_SW_UPDATE_P2,State.PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY,State.PHILIPS_SETTINGS_FACTORYRESET,State.PHILIPS_SETTING_ABOUT};
	final static boolean[] checkBeforeTrans = {false,false,false,false,false,true};
	
}
