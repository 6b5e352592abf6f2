/*
 * Shows a searching animation while a worker thread first refreshes the new speaker's info and
 * then checks for newer network software, choosing the next setup step from the result. The worker
 * starts NetThread_update_newSpeakerInfo and waits for it. It then runs NetThread_upg_api in check
 * mode up to twice. A result of 1 jumps to PHILIPS_SOFTWARE_UPDATING, and 0 jumps to
 * PHILIPS_ALL_DONE. Any other result waits 2 seconds and retries, and a second such result also
 * ends at PHILIPS_ALL_DONE. The threads coordinate only through static flags that are reset, then
 * polled with sleeps.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

public class Philips_New_Sw_Checking extends AbstractSetupFragment {

	private Context ctx;
	private static String TAG = PHILIPS_UI.LOG_TAG;
	private AnimationDrawable mFrameAnimation;
	private ImageView anim_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.philips_new_sw_checking,
				container, false);

		ctx = inflater.getContext();
		Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Light.otf");

		TextView textView = (TextView) rootView
				.findViewById(R.id.textView15);
		
		String str = getActivity().getResources().getString(R.string.StrSetupNewSpeaker);
		textView.setTypeface(typeFace);
		textView.setText(str);

		typeFace = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/CentraleSans-Bold.otf");

		TextView textViewTitle = (TextView) rootView
				.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(typeFace);
		
		ImageView btn_back = (ImageView)rootView.findViewById(R.id.imageViewBack);
        btn_back.setVisibility(View.INVISIBLE);
        
		
		// setImageResource changes only the foreground image; the frame animation below is read
		// from this same view's background.
		if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")){
			ImageView AV80Speaker = (ImageView)rootView.findViewById(R.id.imageViewSpeakerSearching);
			AV80Speaker.setImageResource(R.drawable.circle_animation_e6);
		}
		
		anim_img = (ImageView) rootView
				.findViewById(R.id.imageViewSpeakerSearching);
		// The cast requires the view's background to be an AnimationDrawable. It keeps running
		// until the worker thread stops it after the last attempt.
		mFrameAnimation = (AnimationDrawable) anim_img.getBackground();
		mFrameAnimation.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is reset to 0 before the thread starts, so the poll below waits for
				// this run rather than seeing an earlier finish.
				NetThread_update_newSpeakerInfo.isUpdateFinished = 0;
				NetThread_update_newSpeakerInfo refresh_thread =  new NetThread_update_newSpeakerInfo(PHILIPS_UI.activity);
				refresh_thread.start();
				 
				// Polls every 200 ms with no time limit; the loop leaves only once the refresh
				// thread sets the flag to 1.
				do {
					PHILIPS_UI.mySleep(200);
				} while(NetThread_update_newSpeakerInfo.isUpdateFinished != 1);
				
				// 最多尝试两次
				for (int i = 0; i < 2; i++) {
					NetThread_upg_api checknetsw = new NetThread_upg_api(
							PHILIPS_UI.activity);
					checknetsw.cur_api_OP = NetThread_upg_api.UPG_API_OP_CHECK_NET;
					// The shared finish flag is cleared for each attempt before its thread starts.
					NetThread_upg_api.api_finished = 0;
					checknetsw.start();
					do {
						PHILIPS_UI.mySleep(100);
					} while (NetThread_upg_api.api_finished != 1);

					
					// For example, a result of -1 on attempt 0 sleeps 2 s, logs retry=0 and loops.
					// A 1 on attempt 1 jumps to the updating state and breaks.
					if (NetThread_upg_api.api_result == 1) {
						// The delegate is checked for null at every jump because this runs on a
						// worker thread after waits of open length.
						if (getDelegate() != null) {
							getDelegate()
									.onJumpTo(State.PHILIPS_SOFTWARE_UPDATING);
						}
						break;
					}else if (NetThread_upg_api.api_result == 0) {
						if (getDelegate() != null) {
							getDelegate()
									.onJumpTo(State.PHILIPS_ALL_DONE);
						}
						break;
					} else {
						PHILIPS_UI.mySleep(2000);// 延时2秒再发
						Log.e(PHILIPS_UI.LOG_TAG, "Checking Netowrk software failed! retry="+ i);
					}

					// 最后一次仍失败
					if (i == 1) {
						if (getDelegate() != null) {
							getDelegate()
									.onJumpTo(State.PHILIPS_ALL_DONE);
						}
					}
				}

				mFrameAnimation.stop();
			}
		}).start();

		return rootView;
	}

	/**
	 * Gives the setup flow a new fragment each time; the creation context is not used.
	 */
	public static class Factory implements AbstractFactory{
		@Override
		public AbstractSetupFragment newInstance(CreationContext context) {
			return new Philips_New_Sw_Checking();
		}
	}
	
	 @Override
    public void onPause() {
        super.onPause();
    }
	 
	@Override
	public void onDetach() {
		super.onDetach();
	}
	 

}
