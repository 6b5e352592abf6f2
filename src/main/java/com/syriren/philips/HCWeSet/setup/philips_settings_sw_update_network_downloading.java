/*
 * Runs the network software update screen: it polls a background API until first the download and
 * then the install report 100, showing each value in a progress bar and percentage text. onCreate
 * starts the update in a plain thread, waits for it to finish, then queues update_progressbar on a
 * dedicated HandlerThread; each run starts one progress query, waits for its result and sends it
 * to Update_handler on the main thread, which redraws and schedules the next run one second later.
 * A watcher thread started in onCreateView waits for the done or failed flag, stops the poll
 * thread and jumps to the next state. The flags are volatile because the poll thread writes them
 * while the main and watcher threads read them.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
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

public class philips_settings_sw_update_network_downloading extends
        AbstractSetupFragment {

    private Timer mTimer = null;
    private int timerCount = 0;
    private ImageView anim_img;
    private int oob_checked = 0;
    String strSpeakerName;
    private ProgressBar Downloading_progressbar;

    private AnimationDrawable mFrameAnimation;
    private TextView updatingInfo;
    private TextView Percentage;
    private TextView WarningMessage;

    // declare flag
    private volatile boolean isDownloadingFinished=false;
    private volatile boolean isUpdatingDone=false;
    private volatile boolean isUpdatingFailed = false;
    /**
     * count grows by one for each 500 ms check in which NewValue equals OldValue and resets to 0
     * when it differs; past 150 the update is marked failed. For example, one query that never
     * finishes fails on its 151st check, after about 75 seconds.
     */
    private int count = 0;
    private int OldValue=0;
    private int NewValue=0;

    /**
     * myHandler delivers results on the main thread, where views may be touched; pollHandler runs
     * the polling on its own thread so the 500 ms waits never block the UI.
     */
    private Update_handler myHandler = null;
    private Handler pollHandler = null;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        myHandler = new Update_handler();
        // getLooper blocks until the started HandlerThread has a looper, so start must come before
        // it.
        HandlerThread pollThread = new HandlerThread("sw_update_poll");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        // Sends the start command and sleeps in 200 ms steps until api_finished is 1; only then is
        // the first poll queued, so progress is never queried before the start call completes.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetThread_upg_api api = new NetThread_upg_api(PHILIPS_UI.activity);
                api.cur_api_OP = NetThread_upg_api.UPG_API_OP_START_NET;
                // api_finished is a static flag shared by every call, so it is cleared before each
                // start or the wait loop would see an earlier call's completion.
                NetThread_upg_api.api_finished = 0;
                api.start();
                do{
                    PHILIPS_UI.mySleep(200);
                }while (NetThread_upg_api.api_finished != 1);
                pollHandler.post(update_progressbar);
            }
        });
        thread.start();

    }
    /**
     * The Message is obtained up front so the failure path and the normal path send the same
     * object to Update_handler.
     */
    Runnable update_progressbar = new Runnable() {
        public void run() {

            // hanlder the message

            Message msg = myHandler.obtainMessage();

            if(isDownloadingFinished == false) {
                // downloading
                NetThread_upg_api api = new NetThread_upg_api(PHILIPS_UI.activity);
                api.cur_api_OP = NetThread_upg_api.UPG_API_OP_GET_NET_DOWNLOAD_PROGRESS;
                NetThread_upg_api.api_finished = 0;
                api.start();
            } else if(isUpdatingDone==false)  {
                // updating
                NetThread_upg_api api = new NetThread_upg_api(PHILIPS_UI.activity);
                api.cur_api_OP = NetThread_upg_api.UPG_API_OP_GET_NET_PROGRESS;
                NetThread_upg_api.api_finished = 0;
                api.start();
            }

            // wait for the result; give up after 150 polls without progress
            do{
                if(NewValue!=OldValue) {
                    OldValue = NewValue;
                    count = 0;
                } else {
                    count++;
                }

                if (count > 150) {
                    isUpdatingFailed = true;
                    // Sends the last value so the handler shows the failure notice; it posts no
                    // further poll. The watcher thread in onCreateView reacts to isUpdatingFailed.
                    msg.arg1 = NewValue;
                    myHandler.sendMessage(msg);
                    return;
                }
                // A finish flag of 1 means the query's value is ready in api_result.
                if(NetThread_upg_api.api_finished == 1) {
                    break;
                }

                PHILIPS_UI.mySleep(500);
            }while(true);
            msg.arg1 = NetThread_upg_api.api_result;
            // Storing the result in NewValue lets the next run's first check tell whether progress
            // moved since this one.
            NewValue = msg.arg1;

            //====================================================================

            if(isDownloadingFinished == false) {
                // 100%
                if (msg.arg1 == 100) {
                    // Exactly 100 on the download query switches later runs to the install query;
                    // 100 on that query sets isUpdatingDone, which stops rescheduling and releases
                    // the watcher thread.
                    isDownloadingFinished = true;
                }
            } else if(isUpdatingDone==false) {
                if (msg.arg1 ==100) isUpdatingDone = true;
            }

            //====================================================================
            myHandler.sendMessage(msg);

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_philips_settings_sw_update_network_downloading, container, false);

        // set font style
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

        //=============================================================================================================
        strSpeakerName = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName];

        TextView tv_speakername = (TextView) rootView.findViewById(R.id.tv_speakername);
        tv_speakername.setTypeface(typeFace);
        // The speaker name is read from the shared device-info array at the cast-name index.
        tv_speakername.setText(strSpeakerName);
        //=============================================================================================================
        anim_img = (ImageView) rootView.findViewById(R.id.icon);
        // The animation is the ImageView's background, so the layout must give it an
        // AnimationDrawable background or this cast throws.
        mFrameAnimation = (AnimationDrawable) anim_img.getBackground();

        mFrameAnimation.start();

        Downloading_progressbar = (ProgressBar) rootView.findViewById(R.id.progress_swdownloading);

        // title font setting
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");
        TextView tv = (TextView) rootView.findViewById(R.id.textView15);
        tv.setTypeface(typeFace);
        String str = getActivity().getResources().getString(R.string.strSwUpdate);
        tv.setText(str);


        if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")){
            // For speaker type "SPK" a fixed image is set as the source and drawn above the
            // animated background.
            anim_img.setImageResource(R.drawable.setup_new_speaker_animation_complete_e6);
        }


        // update info
        updatingInfo = (TextView) rootView.findViewById(R.id.txt_sw_updating_title);
        updatingInfo.setTypeface(typeFace);

        //downloading %
        Percentage = (TextView) rootView.findViewById(R.id.downloading_percentage);
        Percentage.setTypeface(typeFace);
        // Shows 0% until Update_handler receives the first result.
        Percentage.setText("0%");

        // Warning Msg
        WarningMessage = (TextView) rootView.findViewById(R.id.txt_sw_updating_waringtext);
        WarningMessage.setTypeface(typeFace);

        // back button
        ImageView b = (ImageView) rootView.findViewById(R.id.imageViewBack);
        // The back arrow is hidden so the arrow cannot be used while the update runs.
        b.setVisibility(View.INVISIBLE);



        // initialize
        timerCount = 0;
        // start thread for timer
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Waits until either flag is set. It then drops any queued poll so none runs after
                // leaving, and jumps to 20 on failure or 33 on success.
                while (isUpdatingDone == false && isUpdatingFailed == false) {
                }
                pollHandler.removeCallbacks(update_progressbar);
                // Quitting the looper ends the HandlerThread created in onCreate, so it does not
                // outlive this update.
                pollHandler.getLooper().quit();
                if (isUpdatingFailed ==true) {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_P2);
                    }
                } else {
                    if (getDelegate() != null) {
                        getDelegate().onJumpTo(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_NETWORK);
                    }
                }
            }
        }).start();


        return rootView;
    }

    /**
     * Creates a new downloading screen per call; the context is not read.
     */
    public static class Factory implements AbstractSetupFragment.AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(AbstractSetupFragment.CreationContext context) {
            return new philips_settings_sw_update_network_downloading();
        }
    }
    // Handler for updating progress bar
    public class Update_handler extends Handler {

        /**
         * The bar gets arg1 as received, but the text is clamped to 0..100; for example -5 shows
         * "0%" and 130 shows "100%".
         */
        public void handleMessage(Message msg) {

            int intProgress = 0;

            //update percentage

            Downloading_progressbar.setProgress(msg.arg1);
            intProgress = msg.arg1;
            if (intProgress < 0) {
                intProgress = 0;
            }
            if (intProgress > 100) {
                intProgress = 100;
            }

            String strPercentage = intProgress + "%";
            Percentage.setText(strPercentage);

            // Once the download has reached 100 the label changes to the updating title.
            if (isDownloadingFinished == true ) {
                updatingInfo.setText(R.string.strSwUpdatingTitle);
            }

            if (isUpdatingDone != true && isUpdatingFailed != true) {
                // This is the only place a later poll is queued, so the chain ends as soon as
                // either flag is set and the watcher thread takes over.
                pollHandler.postDelayed(update_progressbar, 1000);
            }

            // getActivity is checked because the message can arrive after the fragment has left
            // its activity, when no toast can be shown.
            if (isUpdatingFailed == true && getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.strUpdateFailed), Toast.LENGTH_LONG).show();
            }
        }
    }

}
