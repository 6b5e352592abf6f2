/*
 * Shows a looping speaker animation while a network step runs on a worker thread, then moves the
 * setup activity to one of two states. The caller configures it beforehand through the static
 * fields: task picks the step, and on_succeed and on_fail give the states to jump to.
 * onViewCreated starts the frame animation, hides the back arrow, title and next text, and
 * launches a thread that dispatches on task. The chosen helper blocks that thread by polling a
 * completion flag every 100 ms, then calls onJumpTo on the activity.
 */
package com.syriren.philips.HCWeSet.setup;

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

public class philips_common_animation_Fragment extends AbstractSetupFragment {
    /**
     * Task codes read from task by the worker thread started in onViewCreated.
     */
    public static final int ANIM_TASK_IDLE = 0;
    public static final int ANIM_TASK_SET_TOS_TIMEZONE = 1;
    public static final int ANIM_TASK_GET_OOB = 2;

    /**
     * These are static, so their values outlive any one instance and must be assigned before this
     * fragment is shown for each use.
     */
    public static int on_succeed = 0;
    public static int on_fail = 0;
    public static int title_info = R.string.cfgConnectingPhoneToNewSpk;
    public static int task = ANIM_TASK_IDLE;


    private static String TAG = PHILIPS_UI.LOG_TAG + "-AnimAct";
    private AnimationDrawable mFrameAnimation;
    /**
     * Captured from PHILIPS_UI.activity when the fragment is constructed; the helpers jump through
     * it rather than through getDelegate().
     */
    SetupActivity activity = PHILIPS_UI.activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    int set_tos_timezone(){
        int result=0;
        // run() is called directly, so the update executes on this worker thread; the loop below
        // then waits for is_completed to read 1.
        NetThread_new_spk_Tos_TimeZone update_spk = new NetThread_new_spk_Tos_TimeZone(PHILIPS_UI.activity);
        update_spk.is_completed=0;
        update_spk.run();
        // Polls every 100 ms with no timeout, so the worker thread stays here until is_completed
        // becomes 1.
        do {
            PHILIPS_UI.mySleep(100);
        } while (update_spk.is_completed!=1);
        assert(getDelegate() != null);
        // A result of 0 jumps to on_fail and returns 0; any other value jumps to on_succeed and
        // returns 1.
        if(update_spk.result==0) {
            activity.onJumpTo(on_fail);
            result = 0;
        } else {
            activity.onJumpTo(on_succeed);
            result = 1;
        }
        return result;
    }

    int get_oob(){
        int result=0;

        NetThread_get_oob spk_oob=new NetThread_get_oob(PHILIPS_UI.activity);
        // The finished flag and result are static on NetThread_get_oob, so both are reset before
        // start() to avoid reading values left by an earlier run.
        NetThread_get_oob.get_oob_finished=0;
        NetThread_get_oob.get_oob_result=0;
        spk_oob.start();

        do
            PHILIPS_UI.mySleep(100);
        while(NetThread_get_oob.get_oob_finished!=1);

        // -2 means the reply could not be parsed; treated as success
        if(NetThread_get_oob.get_oob_result==-2){
            Log.e(TAG,"Parsing Error->Get_oob");
            activity.onJumpTo(on_succeed);
        } else if (NetThread_get_oob.get_oob_result<=0){
            Log.e(TAG,"Unknown Error->Get_oob");
            activity.onJumpTo(on_fail);
        } else {
            activity.onJumpTo(on_succeed);
            result = 1;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        rootView = inflater.inflate(R.layout.philips_common_anim, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView mImageView = (ImageView) view.
                findViewById(R.id.imageViewSpeakerCinfiging);
        mImageView.setBackgroundResource(R.drawable.philips_speaker_configing_anim);
        mFrameAnimation = (AnimationDrawable) mImageView.getBackground();
        mFrameAnimation.start();
        super.onViewCreated(view, savedInstanceState);

        ImageView mImageViewBack = (ImageView) view.
                findViewById(R.id.imageViewBack);
        mImageViewBack.setVisibility(View.GONE);
        TextView mTextView = (TextView) view.
                findViewById(R.id.textViewSetup);
        mTextView.setVisibility(View.GONE);
        TextView mTextView1 = (TextView) view.
                findViewById(R.id.Next_text);
        mTextView1.setVisibility(View.GONE);

        // The network step runs off the main thread so the frame animation keeps playing while the
        // helpers sleep and poll.
        new Thread(new Runnable() {
            public void run() {

                int result;
                switch(task){
                    // IDLE means no task was chosen, so the flow goes to on_fail through onEvent
                    // rather than onJumpTo; a task value outside the three codes does nothing.
                    case ANIM_TASK_IDLE:
                        Log.e(TAG,"ANIM_TASK_IDLE is something wrong");
                        activity.onEvent(on_fail);
                        break;
                    case ANIM_TASK_SET_TOS_TIMEZONE:
                        result = set_tos_timezone();
                        Log.e(TAG,"ANIM_TASK_SET_TOS_TIMEZONE result="+result);
                        break;
                    case ANIM_TASK_GET_OOB:
                        result = get_oob();
                        Log.v(TAG,"ANIM_TASK_GET_OOB result="+result);
                        break;
                    default:
                        break;
                }
            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        // mFrameAnimation is only set in onViewCreated, so it may still be null here.
        if (mFrameAnimation != null) {
            mFrameAnimation.stop();
        }
        super.onDetach();
    }

    public static class Factory implements AbstractFactory {

        @Override
        public AbstractSetupFragment newInstance(CreationContext context) {
            return new philips_common_animation_Fragment();
        }
    }

}
