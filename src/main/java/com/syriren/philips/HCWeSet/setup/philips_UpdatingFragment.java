/*
 * Runs a device software update and shows its progress. onCreate starts a poll thread and a worker
 * that sends the start request through NetThread_upg_api, waits on its static api_finished flag,
 * and then posts the first poll. Each poll reads download progress until it reaches 100, then
 * update progress until that reaches 100, and passes the value to Update_handler. Update_handler
 * updates the views and posts the next poll one second later. A watcher thread started in
 * onCreateView waits for the done or failed flag, stops polling, and raises NEXT. Shared state is
 * the static api_finished and api_result fields plus this fragment's flags.
 */
package com.syriren.philips.HCWeSet.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

import java.util.Timer;

public class philips_UpdatingFragment extends AbstractSetupFragment {
	
	private ProgressBar updatingProgressBar;
	private TextView updatingInfo;
	private TextView tv_percentage;
	private int timerCount=0;
	private Timer mTimer = null;
	private ImageView anim_img;
	private AnimationDrawable mFrameAnimation;
	/**
	 * Volatile because the poll thread writes it and the watcher thread spins on it.
	 */
	private volatile boolean isUpdatingDone=false;
	private boolean isUpdatingStart=false;
	private int download_progress=0;
	private int update_progress=0;
	/**
	 * Chooses the phase: false means polling download progress, true means polling update
	 * progress.
	 */
	private boolean isDownloadingFinished=false;
	/**
	 * Stall detection: count grows on each wait step while NewValue equals OldValue, and resets
	 * when the value moves.
	 */
	private int count=0;
	private int OldValue=0;
	private int NewValue=0;
	private volatile boolean isUpdatingFailed=false;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and can touch the views.
	 */
	private Update_handler myHandler ;
	private Handler pollHandler = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		myHandler = new Update_handler();
		HandlerThread pollThread = new HandlerThread("sw_update_poll");
		pollThread.start();
		pollHandler = new Handler(pollThread.getLooper());
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				NetThread_upg_api upg_api = new NetThread_upg_api(PHILIPS_UI.activity);
				upg_api.cur_api_OP = NetThread_upg_api.UPG_API_OP_START_NET;
				// Cleared before starting, so a 1 left by an earlier request is not read as this
				// request's completion.
				NetThread_upg_api.api_finished = 0;
				upg_api.start();
				// Checks the shared flag every 200 ms until the start request reports done.
				while (true) {
					try {
						Thread.sleep(200);
					} catch (Exception err) {
						err.printStackTrace();
					}
					if (NetThread_upg_api.api_finished == 1) {
						break;
					}
				}
				NetThread_upg_api.api_finished = 0;
				// The first progress poll runs at once on the poll thread.
				pollHandler.post(update_progressbar);
			}
		});
		thread.start();
	}
	@SuppressLint("HandlerLeak")
	public class Update_handler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The bar gets the raw value, but the text is clamped to 0–100. For example, -1 shows
			// "0%" and 130 shows "100%".
			updatingProgressBar.setProgress(msg.arg1);
			int intPercentage = msg.arg1;
			if(intPercentage < 0){
				intPercentage = 0;
			}
			if(intPercentage >100){
				intPercentage = 100;
			}
			String strPercentage;
			strPercentage = intPercentage + "%";
			tv_percentage.setText(strPercentage);
			// After the download reaches 100, the label switches from the downloading text to the
			// updating title.
			if(isDownloadingFinished){
				updatingInfo.setText(R.string.strSwUpdatingTitle);
			}
			// Posts the next poll to the poll thread 1 s later. Once the update is done or
			// failed, no further poll is posted.
			if((!isUpdatingDone)&&(!isUpdatingFailed)) {
				pollHandler.postDelayed(update_progressbar, 1000);
			}
			// The toast is shown only while the fragment is still attached to an activity.
			if(isUpdatingFailed && getActivity() != null)
				Toast.makeText(getActivity(),getString(R.string.strUpdateFailed),
						Toast.LENGTH_LONG).show();

		}
	}

	Runnable update_progressbar=new Runnable() {

		@Override
		public void run() {
			// Obtained first so the stall exit below can send the same message.
			Message msg=myHandler.obtainMessage();
			// Once both phases are finished, no request is started. Update_handler stops posting
			// polls at that point anyway.
			if(!isDownloadingFinished){
				NetThread_upg_api upg_api = new NetThread_upg_api(PHILIPS_UI.activity);
				upg_api.cur_api_OP = NetThread_upg_api.UPG_API_OP_GET_NET_DOWNLOAD_PROGRESS;
				NetThread_upg_api.api_finished = 0;
				upg_api.start();
			}else if(!isUpdatingDone){
				NetThread_upg_api upg_api = new NetThread_upg_api(PHILIPS_UI.activity);
				upg_api.cur_api_OP = NetThread_upg_api.UPG_API_OP_GET_NET_PROGRESS;
				NetThread_upg_api.api_finished = 0;
				upg_api.start();
			}
			// give up once the progress value has not changed for too many polls
			while (true) {
				// Each pass waits 500 ms, and count carries over between polls. A value that stays
				// the same therefore fails once count passes 150, which is at least about 75 s of
				// waiting. OldValue and NewValue both start at 0, so a progress that stays at 0
				// counts as a stall too.
				if(NewValue!=OldValue) {
					OldValue = NewValue;
					count = 0;
				}else {
					count++;
				}
				if(count>150){
					isUpdatingFailed=true;
					// Sends the last value so the handler shows the failure notice. The watcher
					// thread started in onCreateView sees isUpdatingFailed and ends the screen.
					msg.arg1 = NewValue;
					myHandler.sendMessage(msg);
					return;
				}
				if(NetThread_upg_api.api_finished==1)
					break;
				PHILIPS_UI.mySleep(500);
			}
			// Read only after api_finished is 1. It becomes NewValue for the next stall check.
			msg.arg1 = NetThread_upg_api.api_result;
			NewValue=msg.arg1;

			// In the download phase, 100 moves polling to the update phase. In the update phase,
			// 100 sets isUpdatingDone, which ends the watcher's wait and stops further polls.
			if (!isDownloadingFinished) {
				if (msg.arg1 == 100)
					isDownloadingFinished = true;
			}else {
				if(!isUpdatingDone) {
					if (msg.arg1 == 100)
						isUpdatingDone = true;
				}
			}
			myHandler.sendMessage(msg);

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.philips_updating, container, false);
		ImageView btn_back = (ImageView)rootView.findViewById(R.id.imageViewBack);
		// Hidden so the user cannot leave the screen while the update runs.
		btn_back.setVisibility(View.INVISIBLE);

		Context ctx = inflater.getContext();

		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

		TextView speakerName = (TextView)rootView.findViewById(R.id.speakerName);
		speakerName.setTypeface(typeFace);

		// The device name is read from the shared CurDevInfo array at Pos_CastName.
		speakerName.setText(PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]);

		typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

		TextView tv = (TextView)rootView.findViewById(R.id.textViewSetup);
		tv.setTypeface(typeFace);
		if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")) {
			ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
			// For the SPK type only the foreground image changes; the frame animation below runs
			// on the view's background.
			icon.setImageResource(R.drawable.setup_new_speaker_animation_complete_e6);
		}
		updatingInfo = (TextView)rootView.findViewById(R.id.updatingInfo);
		updatingInfo.setTypeface(typeFace);
		updatingInfo.setText(R.string.strSwUpdateSoftwareDownloading);

		anim_img = (ImageView) rootView.findViewById(R.id.icon);
		// The icon's background must be an AnimationDrawable, or this cast fails.
		mFrameAnimation = (AnimationDrawable) anim_img.getBackground();
		mFrameAnimation.start();

		updatingProgressBar = (ProgressBar) rootView.findViewById(R.id.updatingProgress);
		tv_percentage = (TextView)rootView.findViewById(R.id.percentage);
		tv_percentage.setTypeface(typeFace);
		tv_percentage.setText("0%");

		timerCount=0;
		// Waits until the update is done or failed, then drops any pending poll and ends the poll
		// thread. Success and failure both raise the same onEvent(1).
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until the update has finished or failed
				while(isUpdatingDone==false&&isUpdatingFailed==false){
				}
				// Removing the pending poll and quitting the looper ends the poll thread. NEXT is
				// then raised from this background thread, not the main thread.
				pollHandler.removeCallbacks(update_progressbar);
				pollHandler.getLooper().quit();
				if (getDelegate() != null)
				{
					getDelegate().onEvent(Event.NEXT);
				}
			}
		});

		thread.start();

		return rootView;
	}

	@Override
	public void onDetach() {
		if(mTimer != null){
			Log.e(PHILIPS_UI.LOG_TAG, "updating onDetach mTimer!=null");
			// A value of 120 is stored in timerCount before the timer is cancelled and dropped.
			timerCount=120;
			try {
				mTimer.cancel();
				mTimer.purge();
			}catch (Exception ex) {
				ex.printStackTrace();
				Log.e("exception","updating timer issue");
			}
			mTimer=null;
		}

		super.onDetach();
	}


	/**
	 * Creates a new UpdatingFragment
	 */
	public static class Factory implements AbstractFactory {
		@Override
		public AbstractSetupFragment newInstance(CreationContext context) {
			// Returns a new fragment on each call; the creation context is not used.
			return new philips_UpdatingFragment();
		}
	}

}
