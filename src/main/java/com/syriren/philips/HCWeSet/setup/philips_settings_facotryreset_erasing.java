/*
 * Runs a factory reset of the connected device and shows its progress and result. onCreateView
 * starts a NetThread_set_FactoryReset worker and a Timer whose task hands each tick to the
 * activity's UI thread. For the first fifteen seconds the ticks only move the progress bar. After
 * that, each tick polls the worker's reset_finished flag. When the flag reads 1, the timer is
 * stopped and the screen swaps the progress views for a success or failure message and a button
 * that sends BACK. onDestroyView sets is_canceled, so any tick still queued stops the timer
 * instead of touching the views.
 */
package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;

import java.util.Timer;
import java.util.TimerTask;

public class philips_settings_facotryreset_erasing extends AbstractSetupFragment {

    /**
     * Minimum wait before the worker's result is looked at, even if the reset finished sooner; the
     * tick limit is this value times ten because ticks are 100 ms apart.
     */
    private static int FACTORY_RESET_WAIT_TIME = 15; /*15 seconds */

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_settings_facotryreset_erasing();
        }
    }

    private NetThread_set_FactoryReset spk_reset = null;
    /**
     * Copied from the worker once it finishes; 1 selects the success texts and any other value
     * selects the failure texts.
     */
    private int  reset_result = 0;
    private TextView btnResetEnd;
    private TextView resetInfo;
    private TextView ResetWarn;
    private TextView BackInfo;
    private ProgressBar updatingProgress;
    private Timer mTimer = null;
    /**
     * Counts 100 ms ticks; it drives the progress bar and marks the point where polling of the
     * worker begins.
     */
    private int timerCount = 0;
    /**
     * Set to 1 by onDestroyView and read inside the UI-thread runnable, which then cancels the
     * timer instead of updating views.
     */
    private int is_canceled = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_philips_settings_factoryreset_erasing, container, false);
        //no back key
        rootView.findViewById(R.id.imageViewBack).setVisibility(View.INVISIBLE);

        updatingProgress = (ProgressBar)rootView.findViewById(R.id.factoryreset_progress);
        mTimer = new Timer();
        timerCount = 0;
        // The first tick comes after 200 ms and then one every 100 ms; the task runs on the
        // timer's own thread and passes the work to the UI thread.
        mTimer.scheduleAtFixedRate(mTimerTask, 200, 100);

        Context ctx = inflater.getContext();

        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        TextView titleView = (TextView) rootView.findViewById(R.id.textView15);

        titleView.setTypeface(typeFace);
        String title = getActivity().getResources().getString(R.string.strFactoryResetTitle);
        titleView.setText(title);

        resetInfo = (TextView)rootView.findViewById(R.id.factoryresetinfo);
        resetInfo.setTypeface(typeFace);
        ResetWarn = (TextView)rootView.findViewById(R.id.factoryresetwarning);
        ResetWarn.setTypeface(typeFace);
        BackInfo = (TextView)rootView.findViewById(R.id.erasing);
        BackInfo.setTypeface(typeFace);

        btnResetEnd = (TextView)rootView.findViewById(R.id.btnResetEnd);
        // Hidden until a result arrives, and the back arrow is hidden too, so the screen can't be
        // left while the reset runs.
        btnResetEnd.setVisibility(View.GONE);
        btnResetEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(getDelegate() != null) {
                   getDelegate().onEvent(Event.BACK);
               }//if(getDelegate()!=null)
            }
        });

        spk_reset = new NetThread_set_FactoryReset(PHILIPS_UI.activity);
        // Cleared before start so the timer waits for this run to set it to 1.
        spk_reset.reset_finished = 0;
        spk_reset.start();

        return rootView;
    }

    TimerTask mTimerTask = new TimerTask(){
        public void run() {
            // Posted to the UI thread because the progress bar and text views may only be changed
            // there; this also keeps every read and write of is_canceled on one thread.
            PHILIPS_UI.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(is_canceled == 1) {
                        if(mTimer!=null) {
                            try {
                                mTimer.purge();
                                mTimer.cancel();
                                mTimer = null;
                            }
                            catch(Exception e) {
                                Log.e(PHILIPS_UI.LOG_TAG, "NetThread_set_FactoryReset timer cancel Exception:"+e);
                            }
                        }
                    }
                    else {
                        String deb_info = "";
                        timerCount++;
                        try {

                            // Example: at tick 75 the bar gets 75 / 15 = 5, and at tick 150 it
                            // gets 10, its last value. Integer division moves the bar one step
                            // every 15 ticks, which is 1.5 s.
                            if (timerCount <= FACTORY_RESET_WAIT_TIME * 10) { //100ms * 10 = 1 second
                                updatingProgress.setProgress(timerCount / FACTORY_RESET_WAIT_TIME);
                            } else {
                                // While reset_finished is not 1 the tick does nothing, so polling
                                // goes on every 100 ms with no upper limit.
                                if (spk_reset.reset_finished == 1) {
                                    deb_info = "NetThread_set_FactoryReset finished, result=" + spk_reset.reset_result;
                                    Log.e(PHILIPS_UI.LOG_TAG, deb_info);
                                    reset_result = spk_reset.reset_result;
                                    //cacel timer.
                                    mTimer.cancel();
                                    // Stopping the timer ends the polling; a later cancel from
                                    // onDestroyView on the same timer has no further effect.
                                    mTimer.purge();
                                    if (reset_result == 1) {
                                        resetInfo.setText(R.string.strFactoryResetSuccessful);
                                        ResetWarn.setText(R.string.strFactoryResetSuccessInfo);
                                        updatingProgress.setVisibility(View.GONE);
                                        BackInfo.setVisibility(View.GONE);
                                        btnResetEnd.setVisibility(View.VISIBLE);
                                    } else {
                                        resetInfo.setText(R.string.strFactoryResetFailed);
                                        ResetWarn.setText(R.string.strFactoryResetFailedInfo);
                                        updatingProgress.setVisibility(View.GONE);
                                        BackInfo.setVisibility(View.GONE);
                                        btnResetEnd.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception in a tick is logged and swallowed, so the timer keeps
                            // running and the next tick tries again.
                            Log.e(PHILIPS_UI.LOG_TAG, "NetThread_set_FactoryReset Exception:" + e);
                        }
                    }//if(is_canceled == 1)
                }
            });
        }
    };

    @Override
    public void onDestroyView() {
        // Stop the ticks so the timer no longer holds this screen once its views are gone.
        is_canceled = 1;
        // Cancelling here stops new ticks; runnables already posted to the UI thread still run and
        // see is_canceled set.
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroyView();
    }

}
