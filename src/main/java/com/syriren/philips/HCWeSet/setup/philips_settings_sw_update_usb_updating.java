/*
 * Runs the USB update screen: it starts the update, polls its progress, shows the progress as a
 * bar and a percentage, and leaves when the update completes or stalls. onCreate creates
 * Update_handler and a dedicated poll thread; a worker then starts the update and posts the first
 * poll once NetThread_upg_api's shared finish flag reads 1. Each poll starts a progress request,
 * waits for it, and sends the value to Update_handler, which updates the views and reposts the
 * poll one second later. A watcher thread started in onCreateView waits on isUpdatingDone and
 * isUpdatingFailed, stops the poll thread and jumps through the delegate.
 */
package com.syriren.philips.HCWeSet.setup;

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
import com.syriren.philips.HCWeSet.setup.SetupActivity.State;

import java.util.Timer;

/**
 * Settings menu logic
 */
public class philips_settings_sw_update_usb_updating extends AbstractSetupFragment {

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext ctx) {
            return new philips_settings_sw_update_usb_updating();
        }
    }



    private Timer mTimer = null;
    private String strSpeakerName;

    private ImageView anim_img;
    private AnimationDrawable mFrameAnimation;
    private ProgressBar updatingProgressBar;
    private TextView Percentage, WarningMessage;
    private Update_handler myHandler;
    private Handler pollHandler = null;


    private int timerCount = 0;
    private int oob_checked = 0;

    /**
     * Volatile because the poll thread sets it while the watcher and the handler read it. Once
     * true it is never cleared in this instance, which stops reposts and new progress requests.
     */
    private volatile boolean isUpdatingDone = false;

    /**
     * Operation 3 is started on a worker and progress polling begins on the poll thread once it
     * has finished. The handler is created here, so it runs on the thread calling onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myHandler = new Update_handler();
        // A new HandlerThread is made for each onCreate. Polls run on it so their sleeps keep off
        // the thread that owns the views, and the watcher quits its looper when the update ends.
        HandlerThread pollThread = new HandlerThread("sw_update_poll");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        Thread usbupdate = new Thread(new Runnable() {

            @Override
            public void run() {

                // Clearing the shared static fields before the start means the wait below cannot
                // end on a flag left by an earlier operation, and api_result begins at 0.
                NetThread_upg_api.api_finished = 0;
                NetThread_upg_api.api_result = 0;
                NetThread_upg_api usbupdate = new NetThread_upg_api(PHILIPS_UI.activity);
                usbupdate.cur_api_OP = NetThread_upg_api.UPG_API_OP_START_USB;
                NetThread_upg_api.api_finished = 0;
                usbupdate.start();

                // This thread waits for the finish flag, then posts the first progress poll.
                while(NetThread_upg_api.api_finished != 1){
                    // Checks the flag every 100 ms, unlike the watcher's loop, which spins without
                    // sleeping.
                    PHILIPS_UI.mySleep(100);
                }
                //USB Updating
                pollHandler.post(update_progressbar);
            }
        });
        usbupdate.start();
    }

    /**
     * count is the number of checks in a row, across all polls, in which the progress did not
     * change; OldValue is the last value seen and NewValue the latest reported.
     */
    private int count = 0;
    private int OldValue = 0;
    private int NewValue = 0;
    /**
     * Volatile for the same reason as isUpdatingDone. It is set only when count passes 150 and is
     * never cleared.
     */
    private volatile boolean isUpdatingFailed = false;
    Runnable update_progressbar = new Runnable() {
        public void run() {

            // The message is obtained first, so both the stall path and the normal path send it
            // with arg1 holding a progress value.
            Message msg = myHandler.obtainMessage();

            if (!isUpdatingDone) {
                // Starts one progress request per poll. Its value arrives in the shared api_result
                // once api_finished reads 1.
                NetThread_upg_api usbupdate = new NetThread_upg_api(PHILIPS_UI.activity);
                usbupdate.cur_api_OP = NetThread_upg_api.UPG_API_OP_GET_USB_PROGRESS;
                NetThread_upg_api.api_finished = 0;
                usbupdate.start();
            }

            while (true) {

                // NewValue changes only after this loop, so within one poll a change can be seen
                // only on the first pass; every later pass adds one to count.
                if (NewValue != OldValue) {
                    OldValue = NewValue;
                    count = 0;
                    Log.e(PHILIPS_UI.LOG_TAG, "count start");
                } else {
                    count++;
                }
                // Worked number: with progress stuck and no answer, count goes from 1 to 151 over
                // 151 passes with 150 sleeps of 500 ms, about 75 s. Because count is a field reset
                // only on a change, unchanged progress over several polls adds toward the same
                // limit.
                if (count > 150) {
                    isUpdatingFailed = true;
                    Log.e(PHILIPS_UI.LOG_TAG, "count end!");
                    // Sends the last progress so the handler shows the failure message; it does
                    // not repost. The watcher thread sees isUpdatingFailed and jumps to 20.
                    msg.arg1 = NewValue;
                    myHandler.sendMessage(msg);
                    return;
                }

                if (NetThread_upg_api.api_finished == 1)
                    break;
                // This half-second pause between checks of the finish flag sets the pace of the
                // stall limit above.
                PHILIPS_UI.mySleep(500);
            }

            // The shared api_result is read as a progress percentage. NewValue is updated so the
            // next poll can compare against it.
            msg.arg1 = NetThread_upg_api.api_result;
            NewValue = msg.arg1;
            Log.e(PHILIPS_UI.LOG_TAG, "USB updating progress" + NetThread_upg_api.api_result);
            //update end condition
            if (!isUpdatingDone && msg.arg1 == 100) {
                isUpdatingDone = true;
            }

            myHandler.sendMessage(msg);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_usb_updating, container, false);

        final Context ctx = inflater.getContext();
        TextView txt;
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        txt = (TextView) rootView.findViewById(R.id.textView15);
        txt.setTypeface(typeFace);
        String str_SwUpdate = getActivity().getResources().getString(R.string.strSwUpdate);
        txt.setText(str_SwUpdate);

        //disable back
        ImageView imgView = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imgView.setVisibility(View.INVISIBLE);

        anim_img = (ImageView) rootView.findViewById(R.id.icon);
        // The icon's background must be an AnimationDrawable, or this cast throws. The frame
        // animation starts as soon as the view is built.
        mFrameAnimation = (AnimationDrawable) anim_img.getBackground();
        mFrameAnimation.start();

        updatingProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_swupdating);

        txt = (TextView) rootView.findViewById(R.id.txt_sw_updating_title);
        txt.setTypeface(typeFace);

        Percentage = (TextView) rootView.findViewById(R.id.downloading_percentage);
        Percentage.setTypeface(typeFace);
        Percentage.setText("0"+"%");

        WarningMessage = (TextView) rootView.findViewById(R.id.txt_sw_updating_waringtext);
        WarningMessage.setTypeface(typeFace);

        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");
        txt = (TextView) rootView.findViewById(R.id.tv_speakername);
        txt.setTypeface(typeFace);

        // For speaker type SPK the icon's image source is replaced; the background animation
        // started above stays in place.
        if (PHILIPS_UI.SPEAKER_TYPE.equals("SPK")) {
            ImageView img = (ImageView) rootView.findViewById(R.id.icon);
            img.setImageResource(R.drawable.setup_new_speaker_animation_complete_e6);
        }

        timerCount = 0;

        // Waits for either flag, then drops any pending poll and ends the poll thread before
        // jumping. Done is checked first, giving 32. Failure gives 20.
        Thread t = new Thread(new Runnable() {
            public void run() {

                // Spins with no sleep until either volatile flag becomes true.
                while ((!isUpdatingDone) && (! isUpdatingFailed)) {
                }
                // Removing the pending poll and quitting the looper ends the chain of delayed
                // reposts and the poll thread before the jump.
                pollHandler.removeCallbacks(update_progressbar);
                pollHandler.getLooper().quit();

                if(isUpdatingDone) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_USB);
                    }
                }else if(isUpdatingFailed){
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                    }
                }}
        });
        t.start();

        return rootView;
    }


    /**
     * Writes to views assigned in onCreateView, so it relies on onCreateView having run before the
     * first progress message arrives.
     */
    public class Update_handler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int getProgress;

            // The bar gets the raw arg1, and only the text is clamped to 0..100. For example, -1
            // shows 0% and 130 shows 100%.
            updatingProgressBar.setProgress(msg.arg1);
            getProgress = msg.arg1;
            if (getProgress < 0) getProgress = 0;
            if (getProgress > 100) getProgress = 100;

            String strPercentage = getProgress+"%";

            Percentage.setText(strPercentage);

            // Reposts the poll 1 s later, chaining polls until the update is done or has failed.
            if ((!isUpdatingDone) && (!isUpdatingFailed)) {
                pollHandler.postDelayed(update_progressbar, 1000);
            }

            // Both the toast and getString need the fragment attached to an activity, hence the
            // getActivity() check before showing the failure text.
            if(isUpdatingFailed && getActivity() != null){
                //update error message
                Toast.makeText(       getActivity(), getString(R.string.strUpdateFailed), Toast.LENGTH_LONG).show();
            }
        }
    };


}
