/*
 * Hosts a full-screen activity that shows one setup or settings screen at a time as a fragment in
 * R.id.container, driven by a table-based state machine. Fragments report user actions through
 * onEvent. It looks up the next state from the current state and event in the loaded transition
 * table, asks that state's factory for a new fragment and swaps it in. onJumpTo sets a state
 * directly, and onBackPressed picks between a jump, a back event, ignoring the key, or closing.
 * Values the fragments collect (name, Wi-Fi credentials, account, devices, consent) are stored
 * through the Delegate callbacks, read back through the CreationContext getters, and carried
 * across recreation in the saved-state bundle with the current state id. Fragment swaps requested
 * while paused are held and committed on resume.
 */
package com.syriren.philips.HCWeSet.setup;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syriren.core.logging.ALog;
import com.syriren.core.logging.LoggingManager;
import com.syriren.philips.HCWeSet.HCWeSetAppSettings;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.R;
import com.syriren.philips.HCWeSet.ui.devicesettings.DeviceSettingsNoDataErrorFragment;
import com.syriren.philips.HCWeSet.util.Packet;
import com.syriren.philips.HCWeSet.util.PacketListAdapter;
import com.syriren.philips.HCWeSet.util.UnCaughtException;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts both as the CreationContext that fragments read collected values from and as the Delegate
 * they call back into; mFsm's current state id decides which fragment is on screen.
 */
public class SetupActivity extends FragmentActivity implements
        AbstractSetupFragment.CreationContext, AbstractSetupFragment.Delegate {

    private static final String TAG = "hcwst-sAct";
    /**
     * Null means no timer is active; it is cancelled and dropped in onPause, and by the timer task
     * itself after ten runs.
     */
    private Timer mTimer = null;

    /**
     * Counts runs of mTimerTask; it is only touched on the UI thread because the task posts its
     * body through runOnUiThread.
     */
    private int timerCount = 0;
    /**
     * Holds 1 between onPause and the next onResume, otherwise 0; replaceFragment checks it to
     * decide whether to commit now or hold the fragment.
     */
    private int curActivity_paused = 0;

    /**
     * The latest fragment requested while paused; each new request overwrites it, so only the last
     * one is shown on resume. onPause clears it, and onResume commits it and clears it.
     */
    AbstractSetupFragment BufferedFragment = null;

    /**
     * Runs on the Timer's background thread and hands its body to the UI thread, so timerCount and
     * mTimer are read and written on the same thread as onPause.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    timerCount++;


                    // From the tenth run on, the timer is stopped: cancel ends further runs, purge
                    // drops cancelled tasks from its queue, and the field is nulled so onPause
                    // skips it. The null check covers a run that was already posted when onPause
                    // cleared mTimer.
                    if (timerCount >= 10) {
                        if (null != mTimer) {
                            try {
                                mTimer.cancel();
                                mTimer.purge();
                                mTimer = null;
                            } catch (Exception e) {
                                ALog.e(TAG, " setup activity mTimer cancel Exception:" + e);
                            }

                        }
                    }


                }
            });
        }

    };

    /**
     * Created by the default Handler constructor while the activity object is built, so it binds
     * to that thread's Looper and handleMessage runs there; the helper methods let any thread
     * queue status, packet and error messages to it.
     */
    class IPCHandler extends Handler {
        /**
         * Codes carried in msg.what; any other code lands in the default branch and is logged as
         * unknown.
         */
        private static final int MSG_SET_STATUS = 1;
        private static final int MSG_ADD_PACKET = 2;
        private static final int MSG_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_STATUS:

                    ALog.v(TAG, "handleMessage MSG_SET_STATUS" + msg);
                    break;

                case MSG_ADD_PACKET:
                    break;

                case MSG_ERROR:
                    ALog.e(TAG, "handleMessage MSG_ERROR" + msg);
                    break;

                default:
                    ALog.e(TAG, "unknown message code: " + msg);
            }
        }

        /**
         * Message.obtain takes a pooled Message, sets ipc as its target and the argument as its
         * obj; sendMessage queues it for handleMessage on the handler's thread.
         */
        public void setStatus(String status) {
            sendMessage(Message.obtain(ipc, MSG_SET_STATUS, status));
        }

        public void addPacket(Packet packet) {
            sendMessage(Message.obtain(ipc, MSG_ADD_PACKET, packet));
        }

        public void error(Throwable throwable) {
            sendMessage(Message.obtain(ipc, MSG_ERROR, throwable));
        }
    }

    /**
     * Maps each state id to the factory that builds its fragment. It is filled once in the static
     * block and read by FiniteStateMachine.getCurrentFragmentFactory; a state with no entry, such
     * as LOGIN, yields null.
     */
    private static final SparseArray<AbstractSetupFragment.AbstractFactory> PHILIPS_FRAGMENT_FACTORY_TABLE = new SparseArray<>();
    private ListView listView;
    /**
     * Emptied and released in onPause.
     */
    private PacketListAdapter packetListAdapter;
    public PHILIPS_UI UI_info;

    /**
     * The handler instance that IPCHandler's helper methods address their messages to.
     */
    public IPCHandler ipc = new IPCHandler();
    private TextView ActionNext = null;

    /**
     * Chooses where Back goes from the current state id. When PHILIPS_UI.PreviousState is
     * PHILIPS_PLAY_HOME, the intro and terms screens lead back to the home screen instead of using
     * the normal back rows. Otherwise PHILIPS_PLAY_HOME uses its back row, PHILIPS_INTRO2 with
     * accepted terms jumps to PHILIPS_INTRO, the states in the long list ignore Back,
     * PHILIPS_INTRO closes the task's activities, and any other state sends the back event.
     */
    @Override
    public void onBackPressed() {
        ALog.d(TAG, " onBackPressed  " + " curId="+mFsm.getCurrentStateId());
        // Example: with PreviousState at PHILIPS_PLAY_HOME and the current state PHILIPS_INTRO2,
        // App_TOS_accept true jumps straight home; false goes to TERMS_AND_CONDITIONS, whose Back
        // in this branch also returns home.
        if(PHILIPS_UI.PreviousState == State.PHILIPS_PLAY_HOME) {
            if(mFsm.getCurrentStateId() == State.PHILIPS_INTRO2){
                if(PHILIPS_UI.App_TOS_accept == true)
                    onJumpTo(State.PHILIPS_PLAY_HOME);
                else
                    onJumpTo(State.TERMS_AND_CONDITIONS);
            }
            else if(mFsm.getCurrentStateId() == State.TERMS_AND_CONDITIONS){
                onJumpTo(State.PHILIPS_PLAY_HOME);
            }
            else{
                // Event 6 is the back event. The rows with event 6 in PHILIPS_TRANSITION_TABLE give
                // each state's back target. If a state has no such row, onEvent finishes the
                // activity.
                onEvent(Event.BACK);
            }
        }
        else if(mFsm.getCurrentStateId() == State.PHILIPS_PLAY_HOME) {
                // The PHILIPS_PLAY_HOME back row leads to PHILIPS_INTRO.
                onEvent(Event.BACK);
        }
        else if((mFsm.getCurrentStateId() == State.PHILIPS_INTRO2) && PHILIPS_UI.App_TOS_accept) {
                // A jump is used here because the table's PHILIPS_INTRO2 back row leads to
                // TERMS_AND_CONDITIONS, and that screen is skipped once App_TOS_accept is true.
                onJumpTo(State.PHILIPS_INTRO);
        }
        else if(mFsm.getCurrentStateId() == State.PHILIPS_SPEAKER_CONFIGING
                || mFsm.getCurrentStateId() == State.SELECT_NAME
                || mFsm.getCurrentStateId() == State.PHILIPS_SOFTWARE_UPDATING
                || mFsm.getCurrentStateId() == State.PHILIPS_SETTINGS_SW_UPDATE_DOWNLOADING
                || mFsm.getCurrentStateId() == State.COMPLETE
                || mFsm.getCurrentStateId() == State.PHILIPS_ALL_DONE
                || mFsm.getCurrentStateId() == State.PHILIPS_SETTING_RESET_ERASING
                || mFsm.getCurrentStateId() == State.PHILIPS_PENDING_UPDATING
                || mFsm.getCurrentStateId() == State.PHILIPS_NEW_SW_CHECKING
                || mFsm.getCurrentStateId() == State.PHILIPS_SETTINGS_SW_UPDATING_USB
                || mFsm.getCurrentStateId() == State.PHILIPS_COMMON_ANIM
                ) {
            // Back is consumed with only a log line, so none of these states can be left with the
            // Back key.
            ALog.d(TAG, " onBackPressed   can't return");

        }
        else if(mFsm.getCurrentStateId() == State.PHILIPS_INTRO){
            ALog.v(TAG, " onBackPressed   finish");
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, instead of stepping back through the table; it is reached through the
            // static PHILIPS_UI.activity set in onCreate.
            PHILIPS_UI.activity.finishAffinity();
        }

        else{
            // If the current state has no back row, onEvent finishes the activity.
            onEvent(Event.BACK);
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        ALog.v(TAG, "onCreate");
        // The app's own uncaught-exception handler is installed only when the useFabricCrashlytics
        // setting is false.
        if (!HCWeSetAppSettings.instance().useFabricCrashlytics()) {
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        }

        // Published statically so other code, and onBackPressed, can reach the running activity.
        PHILIPS_UI.activity = this;

        PHILIPS_UI.send_network_bind(null);

        setContentView(R.layout.activity_setup);

        // On recreation the fragment manager restores the previous fragments itself, so the first
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            // The first screen depends on Wi-Fi: with Wi-Fi off it is philips_NoWifiFragment,
            // otherwise the first welcome page on the first run and philips_IntroFragment on later
            // runs.
            WifiManager myWifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            SharedPreferences sp = this.getSharedPreferences("Philips_data", MODE_PRIVATE);
            SharedPreferences.Editor editor= sp.edit();
            if(myWifiManager.isWifiEnabled() == true) {
                // mFsm was built before onCreate, while isFirstTimeRun was still true, so its
                // state is PHILIPS_WELCOME_PAGE1 and matches this fragment. The flag is then
                // cleared in memory, in the app settings and in the Philips_data preferences under
                // isFirstRun.
                if(PHILIPS_UI.isFirstTimeRun == true){
                    ALog.v(TAG, "isFirstTimeRun->true");
                    addFragment(new philips_WelcomeFragment1());
                    PHILIPS_UI.isFirstTimeRun = false;
                    HCWeSetAppSettings.instance().setIsFirstRunOfApp(false);
                    editor.putBoolean("isFirstRun",PHILIPS_UI.isFirstTimeRun);
                    // commit writes synchronously, so the cleared flag is on disk before setup
                    // continues.
                    editor.commit();
                }
                else {
                    // Matches mFsm's PHILIPS_INTRO start state on later runs.
                    addFragment(new philips_IntroFragment());
                }
            }
            else
            {
                // The state machine keeps its constructor state, PHILIPS_WELCOME_PAGE1 or
                // PHILIPS_INTRO, while this screen is shown.
                addFragment(new philips_NoWifiFragment());
            }
        }

        if (PHILIPS_UI.ACTION_BAR_UI == 0) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.v(TAG, "onDestroy");
        // Turns off LoggingManager's file logging when the activity is destroyed.
        LoggingManager.instance().disableFileLogging();
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt returns 0 for a missing key, and 0 equals State.MIN, so a bundle without the key
        // leaves mFsm at its constructor state.
        int currentState = savedInstanceState.getInt(CURRENT_STATE_KEY);

        if (currentState != State.MIN) {
            // resetCurrentStateId ignores ids outside 1 to 84.
            mFsm.resetCurrentStateId(currentState);

            // Keys absent from the bundle give null here, matching the null fields that
            // onSaveInstanceState skipped.
            mName = savedInstanceState.getString("name");
            mWifiSsid = savedInstanceState.getString("wifi_ssid");
            mWifiPassword = savedInstanceState.getString("wifi_password");
            mAccount = savedInstanceState.getParcelable("account");
            mGcdDevice = savedInstanceState.getParcelable("device");
            mPhilipsDevice = savedInstanceState.getString("philips_device");

            // Falls back to false if the key is missing.
            mIsDataCollectionAccepted =
                    savedInstanceState.getBoolean("data_collection", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(CURRENT_STATE_KEY, mFsm.getCurrentStateId());
        if (mName != null) savedInstanceState.putString("name", mName);
        if (mWifiSsid != null) savedInstanceState.putString("wifi_ssid", mWifiSsid);
        if (mWifiPassword != null) savedInstanceState.putString("wifi_password", mWifiPassword);
        if (mAccount != null) savedInstanceState.putParcelable("account", mAccount);
        if (mGcdDevice != null) savedInstanceState.putParcelable("device", mGcdDevice);
        if (mPhilipsDevice != null) savedInstanceState.putString("philips_device", mPhilipsDevice);
        // Written even when false, so a restore reads the saved value and not only the default.
        savedInstanceState.putBoolean("data_collection", mIsDataCollectionAccepted);
    }

    /**
     * CreationContext getters read by fragments; each returns null until its Delegate callback has
     * run or the value has been restored from the bundle.
     */
    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public GoogleConnectedDevice getDevice() {
        return mGcdDevice;
    }

    @Override
    public String getPhilipsDevice() {
        return mPhilipsDevice;
    }

    @Override
    public String getWifiSsid() {
        // Set together with the password by onWifiInfo.
        return mWifiSsid;
    }

    @Override
    public String getWifiPassword() {
        return mWifiPassword;
    }

    @Override
    public void onEvent(int event) {
        if (!mFsm.transition(event)) {
            ALog.d(TAG, "Transition from State(" + mFsm.getCurrentStateId() + ") on Event(" + event + " ) failed");
            // finish ends the whole setup activity, not just the current screen; the log line
            // before it records the failing state and event.
            finish();
            return;
        }
        // The factory comes from the state just entered; the assert is checked only when
        // assertions are enabled.
        AbstractSetupFragment.AbstractFactory factory = mFsm.getCurrentFragmentFactory();
        assert (factory != null);
        // newInstance receives the activity; while paused, replaceFragment holds the new fragment
        // until onResume.
        replaceFragment(factory.newInstance(this));
    }

    @Override
    public void onJumpTo(int state) {
        // Logged before the assignment so the line shows both the old and the new id.
        ALog.d(TAG, "Transition Jump: State(" + mFsm.mCurrentStateId + ")->State(" + state + ")");
        mFsm.mCurrentStateId = state;
        AbstractSetupFragment.AbstractFactory factory = mFsm.getCurrentFragmentFactory();
        assert (factory != null);
        replaceFragment(factory.newInstance(this));
    }

    @Override
    public void onName(@NonNull String name) {
        assert (name != null);
        mName = name;
    }

    @Override
    public void onAccount(@NonNull Account account) {
        assert (account != null);
        mAccount = account;
    }

    @Override
    public void onWifiInfo(@NonNull String ssid, @NonNull String password) {
        assert (!TextUtils.isEmpty(ssid));
        assert (password != null);
        mWifiSsid = ssid;
        mWifiPassword = password;
    }

    @Override
    public void onDevice(@NonNull GoogleConnectedDevice device) {
        assert device != null;
        mGcdDevice = device;
    }

    @Override
    public void onPhilipsDevice(@NonNull String device) {
        assert device != null;
        mPhilipsDevice = device;
    }

    @Override
    public void onUserAcceptance(boolean isDataCollectionAccepted) {
        mIsDataCollectionAccepted = isDataCollectionAccepted;
    }

    /**
     * Adds without replacing; onCreate calls it only for the first screen, when the container is
     * still empty.
     */
    private void addFragment(AbstractSetupFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Swaps the container's fragment or, while curActivity_paused is 1, holds it in
     * BufferedFragment instead. A fragment transaction committed after the activity state is saved
     * throws IllegalStateException, and holding the fragment until onResume keeps the commit out
     * of that window. mFsm has already moved, so the held fragment matches the current state.
     */
    private void replaceFragment(AbstractSetupFragment fragment) {

        if(curActivity_paused == 1) {
            BufferedFragment = fragment;
            ALog.v(TAG, " replaceFragment curActivity_paused=1 buffered fragment:" + BufferedFragment.toString());
        }
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before replaceFragment is called, so the held fragment is committed
        // instead of being held again.
        if(curActivity_paused == 1) {
            curActivity_paused = 0;
            if(BufferedFragment != null) {
                ALog.v(TAG, "resume activity, restore buffered fragment:" + BufferedFragment.toString());
                // A failing commit is only logged, and the held fragment is dropped either way.
                try{
                    replaceFragment(BufferedFragment);
                }catch(Exception e){
                    ALog.e(TAG, "resume replaceFragment exception:" + e);
                }

                BufferedFragment = null;
            }
        }

        ALog.v(TAG, "onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Any fragment still held from before is discarded, so only requests made during this
        // pause are kept.
        BufferedFragment = null;
        curActivity_paused = 1;
        ALog.v(TAG, "onPause");

        // The timer is stopped and the packet list emptied on each pause; an exception here is
        // only logged.
        try{
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }

            if(packetListAdapter != null) {
                packetListAdapter.clear();
                packetListAdapter = null;
            }
        } catch (Exception e) {
            ALog.e(TAG, "pause SetupActivity Exception:" + e);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        ALog.v(TAG, "onStop");
    }

    /****************** START TRANSITION ********************/

    public class State {
        /**
         * Ids run from 1 to 84; MIN and MAX are bounds, not screens. 0 also means no transition,
         * because SparseIntArray.get returns 0 for a missing key.
         */
        public static final int MIN = 0;

        public static final int INIT = 1;
        public static final int SELECT_NAME = 2;
        public static final int LOGIN = 3;
        public static final int SELECT_WIFI = 4;
        public static final int TERMS_AND_CONDITIONS = 5;
        public static final int DISCOVERY = 6;
        public static final int AUDIO_VERIFICATION = 7;
        public static final int PIN_VERIFICATION = 8;
        public static final int AUTO_UPDATE = 9;
        public static final int COMPLETE = 10;

        public static final int PHILIPS_INTRO2 = 11;
        public static final int TIME_ZONE = 12;
        public static final int PHILIPS_NET_TYPE = 13;
        public static final int PHILIPS_SPEAKER_CONFIGING = 14;
        public static final int PHILIPS_ALL_DONE = 15;
        public static final int PHILIPS_PLAY_HOME = 16;
        public static final int PHILIPS_PLAY_HOME_MENU = 17;
        public static final int PHILIPS_PLAY_SETTINGS = 18;

        public static final int PHILIPS_SETTINGS_SW_UPDATE_P1 = 19;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_P2 = 20;
        public static final int PHILIPS_SETTINGS_LEGAL_P1 = 21;
        public static final int PHILIPS_SETTINGS_TIMEZONE = 22;
        public static final int PHILIPS_SETTINGS_NETWORKINFO = 23;
        public static final int PHILIPS_SETTINGS_NAMESPEAKER = 24;
        public static final int PHILIPS_SETTINGS_FACTORYRESET = 25;
        public static final int PHILIPS_WEB_VIEW = 26;
        public static final int PHILIPS_HELP_FEEDBACK = 27;

        public static final int PHILIPS_SETTINGS_SW_UPDATE_NOUSB = 28;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE = 29;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_NETWORK_NEW_SOFTWARE = 30;
        public static final int PHILIPS_SETTINGS_SW_UPDATING_USB = 31;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_USB = 32;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_NETWORK = 33;
        public static final int PHILIPS_SETTINGS_SW_UPDATE_DOWNLOADING = 34;
        public static final int PHILIPS_INTRO = 35;
        public static final int PHILIPS_SETTINGS_SHARE_USAGE_DATA = 36;
        public static final int PHILIPS_SETTINGS_LEARN_GOOGLE_CAST_PRIVACY = 37;
        public static final int PHILIPS_SETTINGS_LEGAL_GOOGLE_POLICIES = 38;
        public static final int PHILIPS_SETTINGS_LEGAL_OPEN_SOURCE = 39;
        public static final int PHILIPS_WEB_GOOGLE_TERMS = 40;
        public static final int PHILIPS_WEB_GOOGLE_POLICY = 41;
        public static final int PHILIPS_WEB_GOOGLE_TUTORIAL = 42;
        public static final int PHILIPS_HOME_SETTING = 43;
        public static final int PHILIPS_SETTINGS_LEGAL_GOOGLE_TOS = 44;
        public static final int PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY = 45;
        public static final int PHILIPS_SOFTWARE_UPDATING = 46;
        public static final int PHILIPS_CONNECTED_SPEAKER_LIST = 47;
        public static final int PHILIPS_SPOTIFY_TUTORIAL = 48;
        public static final int PHILIPS_GOOGLE_CAST_LEGAL = 49;
        public static final int PHILIPS_SPOTIFY_LEGAL = 50;
        public static final int PHILIPS_SETTING_ABOUT = 51;
        public static final int PHILIPS_SETTING_TIMEZONE_OPTIONS = 52;
        public static final int PHILIPS_SETTING_RESET_ERASING = 53;
        public static final int PHILIPS_SETTING_NEW_SW_NOT_FOUND = 54;
        public static final int PHILIPS_SETTING_NETWORK_SW_UPDATING = 55;
        public static final int PHILIPS_NO_WIFI = 56;
        public static final int PHILIPS_WELCOME_PAGE1 = 57;
        public static final int PHILIPS_WELCOME_PAGE2 = 58;
        public static final int PHILIPS_WELCOME_PAGE3 = 59;
        public static final int PHILIPS_ABOUT_THE_APP = 60;
        public static final int PHILIPS_DISCOVERY_NOSPEAKER = 61;
        public static final int PHILIPS_SPOTIFY_OPENSOURCE = 62;
        public static final int PHILIPS_SEARCH_NOSPEAKER = 63;
        public static final int PHILIPS_SPEAKER_DISCOVERY_WIRED = 64;
        public static final int PHILIPS_CONFIGING_NOSPEAKER = 65;
        public static final int PHILIPS_CONNECTED_SPEAKER_TOS = 66;
        public static final int PHILIPS_PLAY_SETTINGS_ENTER_FAIL = 67;
        public static final int PHILIPS_HAMBERGER_MENU = 68;
        public static final int PHILIPS_NEW_SW_CHECKING = 69;
        public static final int PHILIPS_APP_TOS = 70;
        public static final int PHILIPS_DEVICE_OPENSOURCE = 71;

        public static final int PHILIPS_PENDING_UPDATING = 72;
        public static final int PHILIPS_FEEDBACK = 73;
        public static final int PHILIPS_HELP = 74;
        public static final int PHILIPS_COMMON_ANIM = 75;
        public static final int PHILIPS_SPOTIFY_LINK = 76;
        public static final int SELECT_WIFI_HIDE = 77;
        public static final int APP_PRIVACYPOLICY  =78;

        public static final int PHILIPS_NO_BLUETOOTH = 79;
        public static final int PHILIPS_GOOGLE_CAST_GROUPS = 80;
        public static final int PHILIPS_GOOGLE_CAST_GROUPS_WEB_VIEW = 81;
        public static final int PHILIPS_DEVELOPER_OPTIONS = 82;

        public static final int PHILIPS_DISCOVERY_NO_LIST_WIFI_SSID = 83;
        public static final int DEVICE_SETTINGS_NO_DATA_ERROR = 84;

        /**
         * resetCurrentStateId accepts only ids strictly between MIN and MAX.
         */
        public static final int MAX = 85;
    }

    private static final String BASE_KEY = SetupActivity.class.getName();
    /**
     * Prefixing with the class name keeps the key distinct in the bundle; it becomes
     * com.syriren.philips.HCWeSet.setup.SetupActivity.current_state.
     */
    private static final String CURRENT_STATE_KEY = BASE_KEY + ".current_state";

    // Each row: {current state, event, next state}
    private static final int[][] TRANSITION_TABLE = new int[][]{
            {State.INIT, Event.NEXT, State.SELECT_NAME},
            {State.SELECT_NAME, Event.NEXT, State.LOGIN},
            {State.LOGIN, Event.NEXT, State.SELECT_WIFI},
            {State.LOGIN, Event.SKIP, State.SELECT_WIFI},
            {State.SELECT_WIFI, Event.NEXT, State.TERMS_AND_CONDITIONS},
            {State.TERMS_AND_CONDITIONS, Event.NEXT, State.DISCOVERY},
            {State.DISCOVERY, Event.NEXT, State.PIN_VERIFICATION},
            {State.AUDIO_VERIFICATION, Event.SUCCESSFUL, State.AUTO_UPDATE},
            {State.AUDIO_VERIFICATION, Event.FAILED, State.PIN_VERIFICATION},
            {State.PIN_VERIFICATION, Event.SUCCESSFUL, State.COMPLETE},
            {State.AUTO_UPDATE, Event.SUCCESSFUL, State.COMPLETE},
            {State.COMPLETE, Event.SETUP, State.DISCOVERY},
    };


    // Each row: {current state, event, next state}
    private static final int[][] PHILIPS_TRANSITION_TABLE = new int[][]{
            {State.PHILIPS_INTRO, Event.NEXT, State.TERMS_AND_CONDITIONS},
            {State.PHILIPS_INTRO, Event.SKIP, State.PHILIPS_PLAY_HOME},
            {State.INIT, Event.NEXT, State.PHILIPS_NET_TYPE},
            {State.INIT, Event.BACK, State.PHILIPS_INTRO2},
            {State.SELECT_WIFI, Event.SKIP, State.PHILIPS_NO_BLUETOOTH},
            {State.PHILIPS_NO_BLUETOOTH, Event.BACK, State.SELECT_WIFI},
            {State.PHILIPS_INTRO2, Event.NEXT, State.INIT},
            {State.PHILIPS_INTRO2, Event.BACK, State.TERMS_AND_CONDITIONS},
            {State.PHILIPS_INTRO2, Event.SKIP, State.PHILIPS_INTRO},
            {State.PHILIPS_NET_TYPE, Event.NEXT, State.DISCOVERY},
            {State.PHILIPS_NET_TYPE, Event.BACK, State.INIT},
            {State.PHILIPS_NET_TYPE, Event.SKIP, State.PHILIPS_SPEAKER_DISCOVERY_WIRED},
            {State.SELECT_WIFI, Event.NEXT, State.PHILIPS_SPEAKER_CONFIGING},
            {State.SELECT_WIFI, Event.SETUP, State.SELECT_WIFI_HIDE},
            {State.SELECT_WIFI, Event.BACK, State.DISCOVERY},
            {State.SELECT_WIFI_HIDE, Event.NEXT, State.PHILIPS_SPEAKER_CONFIGING},
            {State.SELECT_WIFI_HIDE, Event.BACK, State.SELECT_WIFI},
            {State.TERMS_AND_CONDITIONS, Event.NEXT, State.PHILIPS_INTRO2},
            {State.TERMS_AND_CONDITIONS, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_CONNECTED_SPEAKER_TOS, Event.NEXT, State.PHILIPS_ALL_DONE},
            {State.PHILIPS_CONNECTED_SPEAKER_TOS, Event.BACK, State.PHILIPS_CONNECTED_SPEAKER_LIST},
            {State.DISCOVERY, Event.NEXT, State.SELECT_WIFI},
            {State.DISCOVERY, Event.BACK, State.PHILIPS_NET_TYPE},
            {State.DISCOVERY, Event.FAILED, State.PHILIPS_DISCOVERY_NOSPEAKER},
            {State.PHILIPS_DISCOVERY_NOSPEAKER, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_DISCOVERY_NO_LIST_WIFI_SSID, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_CONFIGING_NOSPEAKER, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_SPEAKER_CONFIGING, Event.FAILED, State.PHILIPS_CONFIGING_NOSPEAKER},
            {State.PHILIPS_SPEAKER_CONFIGING, Event.NEXT, State.SELECT_NAME},
            {State.PHILIPS_SPEAKER_CONFIGING, Event.BACK, State.SELECT_WIFI},
            {State.PHILIPS_SPEAKER_DISCOVERY_WIRED, Event.NEXT, State.PHILIPS_COMMON_ANIM},
            {State.PHILIPS_SPEAKER_DISCOVERY_WIRED, Event.BACK, State.PHILIPS_NET_TYPE},
            {State.PHILIPS_SPEAKER_DISCOVERY_WIRED, Event.FAILED, State.PHILIPS_DISCOVERY_NOSPEAKER},
            {State.SELECT_NAME, Event.NEXT, State.PHILIPS_NEW_SW_CHECKING},
            {State.SELECT_NAME, Event.BACK, State.PHILIPS_NET_TYPE},
            {State.COMPLETE, Event.NEXT, State.PHILIPS_PLAY_HOME},
            {State.COMPLETE, Event.SKIP, State.PHILIPS_WEB_GOOGLE_TUTORIAL},
            {State.COMPLETE, Event.BACK, State.SELECT_NAME},
            {State.PHILIPS_WEB_GOOGLE_TUTORIAL, Event.BACK, State.COMPLETE},
            {State.PHILIPS_ALL_DONE, Event.NEXT, State.COMPLETE},
            {State.PHILIPS_ALL_DONE, Event.BACK, State.SELECT_NAME},
            {State.PHILIPS_HAMBERGER_MENU, Event.NEXT, State.PHILIPS_INTRO2},
            {State.PHILIPS_HAMBERGER_MENU, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_PLAY_HOME, Event.SETUP, State.PHILIPS_INTRO2},
            {State.PHILIPS_PLAY_HOME, Event.BACK, State.PHILIPS_INTRO},
            {State.PHILIPS_PLAY_HOME_MENU, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_PLAY_SETTINGS, Event.FAILED, State.PHILIPS_PLAY_SETTINGS_ENTER_FAIL},
            {State.PHILIPS_PLAY_SETTINGS, Event.BACK, State.PHILIPS_CONNECTED_SPEAKER_LIST},
            {State.PHILIPS_SETTINGS_SW_UPDATE_P1, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTINGS_SW_UPDATE_P2, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTINGS_LEGAL_P1, Event.BACK, State.PHILIPS_HOME_SETTING},
            {State.PHILIPS_SETTINGS_TIMEZONE, Event.BACK, State.PHILIPS_SETTING_TIMEZONE_OPTIONS},
            {State.PHILIPS_SETTINGS_NETWORKINFO, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTINGS_NAMESPEAKER, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTINGS_FACTORYRESET, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTINGS_SHARE_USAGE_DATA, Event.BACK, State.PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY},
            {State.DEVICE_SETTINGS_NO_DATA_ERROR, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_PLAY_HOME, Event.NEXT, State.PHILIPS_WEB_VIEW},
            {State.PHILIPS_WEB_VIEW, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_HELP_FEEDBACK, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_FEEDBACK, Event.BACK, State.PHILIPS_HELP_FEEDBACK},
            {State.PHILIPS_HELP, Event.BACK, State.PHILIPS_HELP_FEEDBACK},
            {State.PHILIPS_DEVELOPER_OPTIONS, Event.BACK, State.PHILIPS_HELP_FEEDBACK},
            {State.PHILIPS_GOOGLE_CAST_GROUPS, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_GOOGLE_CAST_GROUPS, Event.NEXT, State.PHILIPS_GOOGLE_CAST_GROUPS_WEB_VIEW},
            {State.PHILIPS_GOOGLE_CAST_GROUPS_WEB_VIEW, Event.BACK, State.PHILIPS_GOOGLE_CAST_GROUPS},
            {State.PHILIPS_SETTINGS_SW_UPDATE_NOUSB, Event.BACK, State.PHILIPS_SETTINGS_SW_UPDATE_P2},
            {State.PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE, Event.BACK, State.PHILIPS_SETTINGS_SW_UPDATE_P2},
            {State.PHILIPS_SETTINGS_SW_UPDATE_NETWORK_NEW_SOFTWARE, Event.BACK, State.PHILIPS_SETTINGS_SW_UPDATE_P2},
            {State.PHILIPS_SETTING_NEW_SW_NOT_FOUND, Event.BACK, State.PHILIPS_SETTINGS_SW_UPDATE_P2},
            {State.PHILIPS_SETTINGS_LEARN_GOOGLE_CAST_PRIVACY, Event.BACK, State.PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY},
            {State.PHILIPS_SETTINGS_LEGAL_GOOGLE_POLICIES, Event.BACK, State.PHILIPS_GOOGLE_CAST_LEGAL},
            {State.PHILIPS_SETTINGS_LEGAL_OPEN_SOURCE, Event.BACK, State.PHILIPS_GOOGLE_CAST_LEGAL},
            {State.PHILIPS_WEB_GOOGLE_TERMS, Event.BACK, State.TERMS_AND_CONDITIONS},
            {State.PHILIPS_WEB_GOOGLE_POLICY, Event.BACK, State.TERMS_AND_CONDITIONS},
            {State.PHILIPS_SETTINGS_LEGAL_GOOGLE_TOS, Event.BACK, State.PHILIPS_GOOGLE_CAST_LEGAL},
            {State.PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SOFTWARE_UPDATING, Event.NEXT, State.PHILIPS_ALL_DONE},
            {State.PHILIPS_SOFTWARE_UPDATING, Event.BACK, State.SELECT_NAME},
            {State.PHILIPS_CONNECTED_SPEAKER_LIST, Event.NEXT, State.PHILIPS_COMMON_ANIM},
            {State.PHILIPS_SPOTIFY_TUTORIAL, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_SPOTIFY_TUTORIAL, Event.NEXT, State.PHILIPS_SPOTIFY_LINK},
            {State.PHILIPS_SPOTIFY_LINK, Event.BACK, State.PHILIPS_SPOTIFY_TUTORIAL},
            {State.PHILIPS_HOME_SETTING, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_GOOGLE_CAST_LEGAL, Event.BACK, State.PHILIPS_SETTINGS_LEGAL_P1},
            {State.PHILIPS_SPOTIFY_LEGAL, Event.BACK, State.PHILIPS_SETTINGS_LEGAL_P1},
            {State.PHILIPS_SPOTIFY_LEGAL, Event.NEXT, State.PHILIPS_SPOTIFY_OPENSOURCE},
            {State.PHILIPS_SPOTIFY_OPENSOURCE, Event.BACK, State.PHILIPS_SPOTIFY_LEGAL},
            {State.PHILIPS_SETTING_ABOUT, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_SETTING_TIMEZONE_OPTIONS, Event.BACK, State.PHILIPS_PLAY_SETTINGS},
            {State.PHILIPS_WELCOME_PAGE1, Event.NEXT, State.PHILIPS_WELCOME_PAGE2},
            {State.PHILIPS_WELCOME_PAGE2, Event.NEXT, State.PHILIPS_WELCOME_PAGE3},
            {State.PHILIPS_WELCOME_PAGE2, Event.BACK, State.PHILIPS_WELCOME_PAGE1},
            {State.PHILIPS_WELCOME_PAGE3, Event.NEXT, State.PHILIPS_INTRO},
            {State.PHILIPS_WELCOME_PAGE3, Event.BACK, State.PHILIPS_WELCOME_PAGE2},
            {State.PHILIPS_CONNECTED_SPEAKER_LIST, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_CONNECTED_SPEAKER_LIST, Event.FAILED, State.PHILIPS_SEARCH_NOSPEAKER},
            {State.PHILIPS_SEARCH_NOSPEAKER, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_ABOUT_THE_APP, Event.BACK, State.PHILIPS_HOME_SETTING},
            {State.PHILIPS_APP_TOS, Event.BACK, State.PHILIPS_ABOUT_THE_APP},
            {State.PHILIPS_DEVICE_OPENSOURCE, Event.BACK, State.PHILIPS_ABOUT_THE_APP},
            {State.APP_PRIVACYPOLICY, Event.BACK, State.PHILIPS_ABOUT_THE_APP},
            {State.PHILIPS_SETTING_RESET_ERASING, Event.BACK, State.PHILIPS_PLAY_HOME},
            {State.PHILIPS_PLAY_SETTINGS_ENTER_FAIL, Event.BACK, State.PHILIPS_PLAY_HOME},
    };


    static {
        // Append the factory function for each state we support.
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.INIT, new IntroFragment.Factory());
        // Each append keys a factory by state id. SparseArray.append accepts keys in any order,
        // and an id appended twice keeps the last factory. Any state that onEvent or onJumpTo can
        // enter needs an entry here, because both call newInstance on what
        // getCurrentFragmentFactory returns.
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_INTRO2, new philips_IntroFragment2.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.SELECT_NAME, new NameFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.TIME_ZONE, new PhilipsTimeZoneFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_NET_TYPE, new PhilipsConTypeFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.SELECT_WIFI, new philips_WifiFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.TERMS_AND_CONDITIONS, new philips_googleCastTermFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.DISCOVERY, new Philips_DiscoveryFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPEAKER_CONFIGING, new philips_speaker_configing.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.COMPLETE, new PhilipsCompleteFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_ALL_DONE, new PhilipsAllDoneFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_PLAY_HOME, new hambergerMenuFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_PLAY_HOME_MENU, new PhilipsPlayHomeMenuFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_PLAY_SETTINGS, new PhilipsPlaySettingsFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_P1, new philips_settings_swupdate_p1.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_P2, new philips_settings_swupdate_p2.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_LEGAL_P1, new philips_settings_legal_info_p1.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_TIMEZONE, new PhilipsSetupTimeZoneFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_NETWORKINFO, new philips_settings_networkinfo.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_NAMESPEAKER, new Philips_settings_NameFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_FACTORYRESET, new philips_settings_facotry_reset.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.DEVICE_SETTINGS_NO_DATA_ERROR, new DeviceSettingsNoDataErrorFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WEB_VIEW, new PhilipsPlayHomeMenuWebFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_HELP_FEEDBACK, new PhilipsHelpAndFeedbackFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_GOOGLE_CAST_GROUPS, new PhilipsCastMultiroomGroups.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_GOOGLE_CAST_GROUPS_WEB_VIEW, new PhilipsCastMultiroomGroupsWebView.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_NOUSB, new philips_settings_sw_update_noUSB.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_USB_NEW_SOFTWARE, new philips_settings_sw_update_new_software_detected.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_NETWORK_NEW_SOFTWARE, new philips_settings_sw_update_new_software_detected_network.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATING_USB, new philips_settings_sw_update_usb_updating.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_USB, new philips_settings_sw_update_usb_complete.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_COMPLETE_NETWORK, new philips_settings_sw_update_network_complete.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_INTRO, new philips_IntroFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SW_UPDATE_DOWNLOADING, new philips_settings_sw_update_network_downloading.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_SHARE_USAGE_DATA, new philips_settings_share_usage_data.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WEB_GOOGLE_TERMS, new PhilipsGoogleTermsWebFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WEB_GOOGLE_POLICY, new PhilipsGooglePolicyWebFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WEB_GOOGLE_TUTORIAL, new PhilipsGoogleTutorialWebFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_LEARN_GOOGLE_CAST_PRIVACY, new philips_settings_learn_google_privacy.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_LEGAL_GOOGLE_POLICIES, new philips_settings_legal_google_policies.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_LEGAL_OPEN_SOURCE, new philips_settings_legal_open_source.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_HOME_SETTING, new PhilipsHomeSettingsFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_LEGAL_GOOGLE_TOS, new philips_settings_legal_google_tos.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTINGS_GOOGLE_CAST_PRIVACY, new philips_settings_google_cast_privacy.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SOFTWARE_UPDATING, new philips_UpdatingFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_CONNECTED_SPEAKER_LIST, new PhilipsConnectedSpeakerListFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPOTIFY_TUTORIAL, new philips_spotify_connect.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_GOOGLE_CAST_LEGAL, new philips_google_cast_legal.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPOTIFY_LEGAL, new philips_spotify_legal.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTING_ABOUT, new PhilipsSettingAbout.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTING_TIMEZONE_OPTIONS, new philips_settings_timezone_options.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTING_RESET_ERASING, new philips_settings_facotryreset_erasing.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTING_NEW_SW_NOT_FOUND, new philips_settings_sw_update_no_new_sw.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SETTING_NETWORK_SW_UPDATING, new philips_settings_sw_update_network_updating.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_NO_WIFI, new philips_NoWifiFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WELCOME_PAGE1, new philips_WelcomeFragment1.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WELCOME_PAGE2, new philips_WelcomeFragment2.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_WELCOME_PAGE3, new philips_WelcomeFragment3.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_ABOUT_THE_APP, new philips_about_the_app_fragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_DISCOVERY_NOSPEAKER, new Philips_discovery_no_speaker.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_DISCOVERY_NO_LIST_WIFI_SSID, new Philips_DiscoveryNoWiFiSsidList.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPOTIFY_OPENSOURCE, new philips_spotify_opensource.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SEARCH_NOSPEAKER, new Philips_search_no_speaker.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPEAKER_DISCOVERY_WIRED, new Philips_DiscoveryWired_Fragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_CONFIGING_NOSPEAKER, new Philips_discovery_configing_no_speaker.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_CONNECTED_SPEAKER_TOS, new philips_ConnectedSpeakerCastTermFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_PLAY_SETTINGS_ENTER_FAIL, new Philips_speaker_enter_fail.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_APP_TOS, new philips_app_tos.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_DEVICE_OPENSOURCE, new philips_device_open_source.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_PENDING_UPDATING, new PhilipsPendingUpdating.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_NEW_SW_CHECKING, new Philips_New_Sw_Checking.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_FEEDBACK, new PhilipsFeedbackFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_HELP, new PhilipsHelpFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_DEVELOPER_OPTIONS, new PhilipsDeveloperOptionsFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_COMMON_ANIM, new philips_common_animation_Fragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_SPOTIFY_LINK, new philips_spotify_tutorial.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.SELECT_WIFI_HIDE, new philips_WifiFragment_hide.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.APP_PRIVACYPOLICY, new PhilipsAboutAppPrivacyPolicyFragment.Factory());
        PHILIPS_FRAGMENT_FACTORY_TABLE.append(State.PHILIPS_NO_BLUETOOTH, new philips_NoBluetoothFragment.Factory());
    }



    /**
     * Built when the activity object is constructed, before onCreate, so its start state reads
     * PHILIPS_UI.isFirstTimeRun before onCreate clears it.
     */
    FiniteStateMachine mFsm = new FiniteStateMachine();
    /**
     * Values collected by fragments through the Delegate callbacks, read back through the getters
     * and kept across recreation in the saved-state bundle; each stays null or false until set.
     */
    private String mName;
    private String mWifiSsid;
    private String mWifiPassword;
    private Account mAccount;
    private GoogleConnectedDevice mGcdDevice;
    private String mPhilipsDevice;
    private boolean mIsDataCollectionAccepted;

    /**
     * Holds the current state id and a lookup from a state and event pair to the next state.
     * onEvent moves it with transition; onJumpTo and onRestoreInstanceState set the id directly.
     */
    private class FiniteStateMachine {
        /**
         * Public so onJumpTo can write it without any check.
         */
        public int mCurrentStateId;
        /**
         * The key is getIndex(state, event) and the value is the next state id.
         */
        private SparseIntArray mTransitionTable = new SparseIntArray();

        FiniteStateMachine() {
            // Starts on the first welcome page on the first run and on PHILIPS_INTRO afterwards,
            // matching the fragment that onCreate adds when Wi-Fi is on.
            if (PHILIPS_UI.isFirstTimeRun ==true) {
                mCurrentStateId = State.PHILIPS_WELCOME_PAGE1;//one time setup
            } else {
                mCurrentStateId = State.PHILIPS_INTRO;
            }
            // TRANSITION_TABLE is used only when FRAGMENT_UI is 0; otherwise
            // PHILIPS_TRANSITION_TABLE is used. Each row is {current state, event, next state}; for
            // example {35, 2, 16} moves from PHILIPS_INTRO on event 2 to PHILIPS_PLAY_HOME.
            // SparseIntArray.append accepts keys out of order. A later row with the same state and
            // event replaces the earlier one.
            if (PHILIPS_UI.FRAGMENT_UI ==0) {
                // Load the transition table
                for (int[] i : TRANSITION_TABLE) mTransitionTable.append(getIndex(i[0], i[1]), i[2]);
            } else {
                // Load the transition table
                for (int[] i : PHILIPS_TRANSITION_TABLE)
                    mTransitionTable.append(getIndex(i[0], i[1]), i[2]);
            }

        }

        public int getCurrentStateId() {
            return mCurrentStateId;
        }

        /**
         * Returns false and keeps the current id for anything outside 1 to 84; for example 85,
         * State.MAX, is rejected while 84 is accepted. The caller ignores the result.
         */
        public boolean resetCurrentStateId(int state) {
            boolean result;
            if (state > State.MIN && state < State.MAX) {
                mCurrentStateId = state;
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Returns null when no factory was appended for the current id.
         */
        public AbstractSetupFragment.AbstractFactory getCurrentFragmentFactory() {
            return PHILIPS_FRAGMENT_FACTORY_TABLE.get(mCurrentStateId);
        }

        /**
         * Looks up the next state for the current state and event. Example with
         * PHILIPS_TRANSITION_TABLE loaded: from PHILIPS_INTRO (35) with Event.SKIP the key is
         * getIndex(35, SKIP) and the stored value is 16, PHILIPS_PLAY_HOME, so the id becomes 16
         * and true is returned. A pair with no row reads back 0 and leaves the id unchanged.
         */
        public boolean transition(int event) {
            int nextStateId = mTransitionTable.get(getIndex(mCurrentStateId, event));
            ALog.d(TAG, "Transition: State(" + mCurrentStateId + ") + Event(" + event + ") -> State(" + nextStateId + ")");
            boolean result;
            if (nextStateId == State.MIN) {
                // There is no next state, the caller should handle this as
                // this is an error.
                result = false;
            } else {
                mCurrentStateId = nextStateId;
                result = true;
            }
            return result;
        }

        /**
         * Packs a state and an event into one int key as stateId * Event.MAX + eventId. Keys stay
         * distinct only while eventId runs from 0 to Event.MAX - 1. Writing Event.MAX as M, state
         * 35 with event 2 gives 35*M + 2, which no other pair with an in-range event produces.
         */
        private int getIndex(int stateId, int eventId) {
            return stateId * Event.MAX + eventId;
        }
    }

    /****************** END TRANSITION **********************/
}
