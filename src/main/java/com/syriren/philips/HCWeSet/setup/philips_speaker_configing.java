/*
 * Runs the speaker configuration step of setup and shows its progress. The fragment receives the
 * target device and its name through arguments, and starts a NewSpeakerConfigAsyncTask once the
 * view exists. A once-a-second timer, running its work on the UI thread, copies the task's static
 * ConfigState into the progress bar and reveals a bell prompt when the state moves to 4, 5 or 6.
 * When the task finishes, its listener stops the timer and sends NEXT if ConfigState is 7,
 * otherwise FAILED. The timer is stopped in onStop and onDetach and restarted in onResume.
 */
package com.syriren.philips.HCWeSet.setup;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;

import java.util.Timer;
import java.util.TimerTask;

public class philips_speaker_configing extends AbstractSetupFragment {

    /**
     * Bounds for a four-digit PIN code: 0 through 9999.
     */
    public static final int MIN_VALID_PIN_CODE = 0;
    public static final int MAX_VALID_PIN_CODE = 9999;
    private static final int STATE_PAIRING = 1;  //配置状态机
    private static final int STATE_WAITING_FOR_PIN = 2;  //配置状态机
    private static final int STATE_PAIRING_WITH_PIN = 3;  //配置状态机

    private String mWifiSsid;//暂时用不到
    private String mWifiPassword;//暂时用不到
    private Account mAccount;//暂时用不到
    private GoogleConnectedDevice mDevice;//必要参数
    /**
     * Device name from the arguments. It sets the shared speaker type and provides the name shown
     * on screen.
     */
    private String mPhilipsDevice;

    private static String TAG= PHILIPS_UI.LOG_TAG;
    private int mState = STATE_PAIRING;
    private int mNumPinCodeEntryAttempts;

    private AnimationDrawable mFrameAnimation;
    private EditText mPinCodeView;
    private TextView mPinErrorView;
    private TextView mPinInstructionsView;
    private TextView mPinTitleView;
    private TextView mPinNextView;

    private ProgressBar mProgressBarView;
    private TextView mProgressTextView;

    private TextView mCfgStatus;
    private Timer mTimer=null;
    private TimerTask mTimerTask = null;
    /**
     * Counts timer ticks and is set to 100 on detach.
     */
    private int timerCount=0;
    /**
     * Set to 1 on detach. Once it is 1, a tick no longer shows the bell and stops any timer still
     * set.
     */
    private  int is_cancelled=0;

    ImageView bell_img;
    private TextView mTextBell;

    /**
     * The last ConfigState the timer acted on, so the bell logic runs only when the state changes.
     */
    private  int last_state=0;
    /**
     * Set once the bell is shown, so it is not made visible a second time.
     */
    private  int bell_displayed=0;

   /**
    * Scheduled directly from onCreate, and wrapped in a fresh TimerTask in onResume, because a
    * java.util.TimerTask instance can be scheduled only once.
    */
   TimerTask PhilipsTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Timer threads must not touch views, so each tick posts its work to the UI thread
            // through the shared activity.
            PHILIPS_UI.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerCount++;

                    // Only states 0 through 8 are copied into the progress bar. Other values leave
                    // it unchanged.
                    if((NewSpeakerConfigAsyncTask.ConfigState >= 0)&&(NewSpeakerConfigAsyncTask.ConfigState <= 8)){
                        mProgressBarView.setProgress(NewSpeakerConfigAsyncTask.ConfigState);
                    }

                    if(last_state != NewSpeakerConfigAsyncTask.ConfigState){
                        last_state = NewSpeakerConfigAsyncTask.ConfigState;
                        // For example, a change from 3 to 4 shows the bell and its text. A later
                        // move to 5 or 6 finds bell_displayed already set and changes nothing.
                        switch (last_state){
                            case 4:
                            case 5:
                            case 6:
                                if((bell_displayed == 0)&&(is_cancelled == 0)){
                                    bell_displayed = 1;
                                    bell_img.setVisibility(View.VISIBLE);
                                    mTextBell.setVisibility(View.VISIBLE);
                                }
                            break;
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 7:
                                break;
                            default:
                                break;
                        }
                    }

                    // If cancellation is flagged while a timer is still set, this tick stops and
                    // clears it.
                    if((is_cancelled == 1)&&(mTimer != null)) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                }
            });
        }
    };

    public static class Factory implements AbstractFactory {
        @Override
        public AbstractSetupFragment newInstance(CreationContext creationContext) {  //device必须从创建上下文中获取，不能通过getArguments得到
            assert creationContext.getDevice() != null;
            Bundle args = new Bundle();
            // The device and its name go into the arguments bundle, and onCreate reads them back
            // under the same keys.
            args.putParcelable("device", creationContext.getDevice());
            args.putString("philips_device", creationContext.getPhilipsDevice());
            philips_speaker_configing fragment= new philips_speaker_configing();
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here, because both keys are written only by the Factory.
        mDevice =  (GoogleConnectedDevice) getArguments().getParcelable("device");
        mPhilipsDevice =  getArguments().getString("philips_device");
        assert mDevice != null ;

        // The first tick comes after 100 ms, then one every 1000 ms.
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(PhilipsTimerTask,100,1000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.philips_speaker_configing, container, false);

        TextView next_btn = (TextView)rootView.findViewById(R.id.Next_text);
        // Next and back are hidden, so the screen moves on only through the task's finish
        // listener.
        next_btn.setVisibility(View.INVISIBLE);

        rootView.findViewById(R.id.imageViewBack).setVisibility(View.INVISIBLE);
        Context ctx = inflater.getContext();
        Typeface typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Light.otf");

        // Make some format for TextView
        TextView tv = (TextView) rootView.findViewById(R.id.textViewSetup);
        tv.setTypeface(typeFace);

        TextView speakerName = (TextView) rootView.findViewById(R.id.config_speaker_name);
        typeFace = Typeface.createFromAsset(ctx.getAssets(), "fonts/CentraleSans-Bold.otf");

        speakerName.setTypeface(typeFace);

        bell_img = (ImageView)rootView.findViewById(R.id.imageViewBell);
        bell_img.setVisibility(View.GONE);

        mTextBell  = (TextView) rootView.findViewById(R.id.textViewBell);
        mTextBell.setVisibility(View.GONE);

        mProgressBarView = (ProgressBar)rootView.findViewById(R.id.Configing_progress);

        // A name containing the SPK suffix constant sets the shared speaker type to "SPK". Every
        // other name sets it to "BAR".
        if (mPhilipsDevice.contains(PHILIPS_UI.spkeaker_softAP_name_surfix_spk)){
            PHILIPS_UI.SPEAKER_TYPE = "SPK";
        }else{
            PHILIPS_UI.SPEAKER_TYPE = "BAR";
        }

        if(PHILIPS_UI.SPEAKER_TYPE.equals("SPK")){

            ImageView animation_img = (ImageView)rootView.findViewById(R.id.imageViewSpeakerCinfiging);
            // SPK devices get a different image resource on the animation view.
            animation_img.setImageResource(R.drawable.circle_animation_e6);

        }

        String Speaker = PHILIPS_UI.cur_name_string(mPhilipsDevice);
        speakerName.setText(Speaker);
        // The displayed name is also stored in the shared device info as the cast name.
        PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName]=Speaker;

        mCfgStatus = (TextView) rootView.findViewById(R.id.configing_spk_status);
        // typeFace now holds the bold font, so the status line is bold too.
        mCfgStatus.setTypeface(typeFace);
        mCfgStatus.setText(R.string.strConnectingSpkToNetwork);

        // The shared state is reset before onViewCreated starts the task, so the timer never acts
        // on a ConfigState left from an earlier run. Since last_state also starts at 0, the first
        // change the timer reacts to is a move away from 0.
        timerCount = 0;
        is_cancelled = 0;
        NewSpeakerConfigAsyncTask.ConfigState = 0;
        last_state = NewSpeakerConfigAsyncTask.ConfigState;

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ImageView mImageView = (ImageView) view.findViewById(R.id.imageViewSpeakerCinfiging);
        // The frame animation is set as the background and started here, once the view hierarchy
        // exists.
        mImageView.setBackgroundResource(R.drawable.philips_speaker_configing_anim);

        mFrameAnimation = (AnimationDrawable) mImageView.getBackground();
        mFrameAnimation.start();


        super.onViewCreated(view, savedInstanceState);

        // On completion, ConfigState decides the outcome. A value of 7 shows the connected text
        // and sends NEXT. Any other value, for example 5, shows the failure text and sends FAILED.
        NewSpeakerConfigAsyncTask configTask = new NewSpeakerConfigAsyncTask(new NewSpeakerConfigAsyncTask.OnPostFinishListener() {
            @Override
            public void onPostFinishListener() {

                Log.w(TAG,"NewSpeakerConfigAsyncTask onPostFinishListener state:"+NewSpeakerConfigAsyncTask.ConfigState);
                // The timer is stopped first, so no later tick touches the views.
                if(mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }

                // Exceptions from updating the views or raising the event are logged and
                // swallowed.
                try{
                    if(NewSpeakerConfigAsyncTask.ConfigState == 7){
                        mCfgStatus.setText(R.string.strConnectedSpkToNetwork);
                        if (philips_speaker_configing.this.getDelegate() != null) philips_speaker_configing.this.getDelegate().onEvent(Event.NEXT);
                    }else{
                        mCfgStatus.setText(R.string.cfgNewSpkFail);
                        if (philips_speaker_configing.this.getDelegate() != null) philips_speaker_configing.this.getDelegate().onEvent(Event.FAILED);
                    }
                }catch (Exception e){
                    Log.w(TAG,"NewSpeakerConfigAsyncTask onPostFinishListener exception:"+e);
                }

            }
        });

        // The task gets the hosting activity, and all four string parameters are empty.
        configTask.setActivity((SetupActivity)getActivity());
        configTask.execute(new String[] { "", "", "", "" });

    }


    @Override public void onResume() {
        super.onResume();
        // Restarts only when no timer is set, for example after onStop cleared it. Right after
        // onCreate, the timer created there is kept.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs the shared tick body.
                    PhilipsTimerTask.run();
                }
            }, 100, 1000);
        }
    }


    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop() {
        // The timer is created in onCreate. Once cancelled here, onResume starts it again if
        // the fragment returns to the screen.
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The Wi-Fi and account fields are written out, but onCreate restores only the device and
        // its name, and reads them from the arguments.
        outState.putString("wifi_ssid", mWifiSsid);
        outState.putString("wifi_password", mWifiPassword);
        outState.putParcelable("account", mAccount);
        outState.putParcelable("device", mDevice);
        outState.putString("philips_device",mPhilipsDevice);
    }


    @Override
    public void onDetach() {
        try {
            if (mTimer != null) {
                Log.e(PHILIPS_UI.LOG_TAG, "onDetach mTimer!=null");
                // These two values mark the run as over. is_cancelled also keeps a tick already
                // posted to the UI thread from showing the bell.
                timerCount = 100;
                is_cancelled = 1;
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }catch (Exception e){
            Log.e(PHILIPS_UI.LOG_TAG,"configing onDetach mTimer!=null error:"+e);
        }


        // The animation is stopped only if onViewCreated created it.
        if (mFrameAnimation != null) mFrameAnimation.stop();
        super.onDetach();
    }

}
