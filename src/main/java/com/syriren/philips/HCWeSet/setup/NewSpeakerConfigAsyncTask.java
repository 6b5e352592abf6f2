package com.syriren.philips.HCWeSet.setup;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.ConnectWifi;
import com.syriren.philips.HCWeSet.util.HttpManager;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.WifiTool;
import com.syriren.philips.HCWeSet.util.jsonParser;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sets up a new wireless speaker: joins the speaker's open soft-AP, gives it the home network's
 * SSID and password (connect_ap), returns the phone to its own network and finds the speaker there
 * by mDNS. With enable_BLE_config the credentials go over BLE instead and the phone stays on its
 * network. ConfigState tells the configing screen how far it got; 7 is the only success, and on
 * success curSpk_IP is the speaker's address on the home network.
 */
public class NewSpeakerConfigAsyncTask extends AsyncTask<String, Void, Integer> {
    private static String TAG = PHILIPS_UI.LOG_TAG;

    /**
     * Progress of the running task. 1..7 are steps reached (4..6 while the speaker joins the home
     * network), 7 is success; negative values are failures.
     */
    public static volatile int ConfigState = 0;

    private static final int STATE_SOFTAP_JOINED = 1;
    private static final int STATE_CONNECT_ID = 2;
    private static final int STATE_AES_CHECKED = 3;
    private static final int STATE_AP_INFO_SENT = 4;
    private static final int STATE_PHONE_BACK_HOME = 5;
    private static final int STATE_SEARCHING = 6;
    private static final int STATE_DONE = 7;

    private static final int FAIL_JOIN_SOFTAP = -1;
    private static final int FAIL_CONNECT_ID = -2;
    private static final int FAIL_AES = -3;
    private static final int FAIL_AP_INFO = -4;
    private static final int FAIL_REJOIN_HOME = -5;
    private static final int FAIL_NOT_FOUND = -6;

    private static final String ACTION_URL = "/action/act_apkRequestAudio";
    private static final String CONNECT_AP_URI = "/audio_feature/wifi_setting/connect_ap";
    private static final String ALRDY_QUERY = "_PHL_SPK_ALRDY_SEP._tcp.local";
    /** Upper bound of one Wi-Fi join; ConnectWifi gives up earlier by itself. */
    private static final int WIFI_WAIT_S = 60;
    /** The speaker needs time to join the home network before it answers mDNS. */
    private static final int MDNS_WAIT_S = 60;

    private OnPostFinishListener listener = null;
    private SetupActivity activity = null;

    public NewSpeakerConfigAsyncTask(OnPostFinishListener listener) {
        this.listener = listener;
    }

    public void setActivity(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String... params) {
        ConfigState = 0;
        String savedConID = PHILIPS_UI.curSpk_conID;

        int state = configure();

        // Never leave the process bound to the soft-AP; the failure screen rejoins PHONE_SSID.
        if (state != STATE_DONE) {
            PHILIPS_UI.send_network_bind(null);
        }
        // The soft-AP's connect ID means nothing on the home network; there the phone's address is.
        PHILIPS_UI.curSpk_conID = savedConID != null ? savedConID : PHILIPS_UI.getLocalIp();
        Log.w(TAG, "NewSpeakerConfigAsyncTask finished state=" + state + " curSpk_IP=" + PHILIPS_UI.curSpk_IP);
        ConfigState = state;
        return state;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) listener.onPostFinishListener();
    }

    /**
     * Runs the steps in order and returns the final state: STATE_DONE or the failure of the first
     * step that failed.
     */
    private int configure() {
        String softAP = PHILIPS_UI.spkeaker_softAP_name;
        Log.w(TAG, "NewSpeakerConfigAsyncTask softAP=" + softAP + " BSSID=" + PHILIPS_UI.curConfiging_speaker_BSSID
                + " phone SSID=" + PHILIPS_UI.PHONE_SSID + " join SSID=" + PHILIPS_UI.JoinSSID
                + " hidden=" + PHILIPS_UI.is_hide_SSID + " BLE=" + PHILIPS_UI.enable_BLE_config);

        if (PHILIPS_UI.enable_BLE_config) {
            if (!sendApInfoOverBLE()) return FAIL_AP_INFO;
            ConfigState = STATE_AP_INFO_SENT;
        } else {
            // The soft-AP is open (SpeakerPassWord ""); "" is the capability of an open network.
            if (!joinWifi(softAP, PHILIPS_UI.SpeakerPassWord, "")) return FAIL_JOIN_SOFTAP;
            PHILIPS_UI.send_network_bind(softAP);
            // The speaker is the soft-AP's gateway.
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            PHILIPS_UI.curSpk_IP = intToIp(wifiManager.getDhcpInfo().gateway);
            Log.w(TAG, "NewSpeakerConfigAsyncTask soft-AP joined, speaker at " + PHILIPS_UI.curSpk_IP);
            ConfigState = STATE_SOFTAP_JOINED;

            String conID = getConnectID();
            if (conID == null) return FAIL_CONNECT_ID;
            PHILIPS_UI.curSpk_conID = conID;
            ConfigState = STATE_CONNECT_ID;

            if (PHILIPS_UI.enable_AES_encrypt && !negotiateAES()) return FAIL_AES;
            ConfigState = STATE_AES_CHECKED;

            if (!sendApInfo(conID)) return FAIL_AP_INFO;
            ConfigState = STATE_AP_INFO_SENT;

            WifiTool.disconnectRecentWifiHot();
            boolean home = rejoinPhoneWifi();
            PHILIPS_UI.send_network_bind(null);
            if (!home) return FAIL_REJOIN_HOME;
            ConfigState = STATE_PHONE_BACK_HOME;
        }

        ConfigState = STATE_SEARCHING;
        String ip = findSpeaker();
        if (ip == null) return FAIL_NOT_FOUND;
        PHILIPS_UI.curSpk_IP = ip;
        return STATE_DONE;
    }

    /**
     * Joins a network through WifiTool and waits for the outcome.
     */
    private boolean joinWifi(String ssid, String password, String capability) {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] connected = {false};
        WifiTool.connectWifiHot(new ConnectWifi.WifiConnectListener() {
            @Override
            public void onConnectSuccess() {
                connected[0] = true;
                done.countDown();
            }

            @Override
            public void onConnectFailed() {
                done.countDown();
            }
        }, ssid, password, capability);
        try {
            done.await(WIFI_WAIT_S, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "NewSpeakerConfigAsyncTask joinWifi interrupted");
        }
        Log.w(TAG, "NewSpeakerConfigAsyncTask joinWifi " + ssid + " connected=" + connected[0]);
        return connected[0];
    }

    /**
     * Rejoins PHONE_SSID. Its password and capability are known only when it is also the network
     * given to the speaker; otherwise the phone's saved configuration is used.
     */
    private boolean rejoinPhoneWifi() {
        String ssid = PHILIPS_UI.PHONE_SSID;
        if (ssid != null && ssid.equals(PHILIPS_UI.JoinSSID)) {
            return joinWifi(ssid, PHILIPS_UI.JoinSSID_Password, PHILIPS_UI.JoinSSID_Capability);
        }
        return joinWifi(ssid, "", "");
    }

    /**
     * Asks the speaker for a connect ID, a few times while the soft-AP link settles.
     */
    private String getConnectID() {
        if (!claimCommand()) return null;
        String conID = null;
        try {
            jsonParser myJson = new jsonParser();
            for (int i = 0; i < 5 && conID == null; i++) {
                if (i > 0) PHILIPS_UI.mySleep(1000);
                try {
                    conID = myJson.getConnectID(PHILIPS_UI.getLocalIp());
                } catch (Exception e) {
                    // a reply without connectID
                    Log.e(TAG, "NewSpeakerConfigAsyncTask getConnectID exception:" + e);
                }
            }
        } finally {
            jsonParser.cmdInProgress = 0;
        }
        Log.w(TAG, "NewSpeakerConfigAsyncTask getConnectID=" + conID);
        return conID;
    }

    /**
     * The app has no cipher for the credentials, so a speaker that supports encryption is told
     * to take them in plaintext. Fails only when that switch fails.
     */
    private boolean negotiateAES() {
        NetThread_AES_capability_check check = new NetThread_AES_capability_check(activity);
        check.start();
        joinThread(check);
        if (check.result != 1) {
            Log.w(TAG, "NewSpeakerConfigAsyncTask speaker has no AES, plaintext");
            return true;
        }
        NetThread_AES_set set = new NetThread_AES_set(activity);
        set.AES_state = "no";
        set.start();
        joinThread(set);
        Log.w(TAG, "NewSpeakerConfigAsyncTask AES off result=" + set.result);
        return set.result == 1;
    }

    /**
     * Sends connect_ap with VALUE [JoinSSID, JoinSSID_Password]; any reply counts as received.
     */
    private boolean sendApInfo(String conID) {
        LinkedHashMap<String, String> value = new LinkedHashMap<>();
        value.put("ssid", PHILIPS_UI.JoinSSID);
        value.put("password", PHILIPS_UI.JoinSSID_Password);
        String senddata = ParamsFactory.buildSetParams(conID, value, CONNECT_AP_URI, PHILIPS_UI.REQUEST_MODIFY);
        String jsonurl = "http://" + PHILIPS_UI.curSpk_IP + ":" + PHILIPS_UI.http_port + ACTION_URL;

        if (!claimCommand()) return false;
        String reply = null;
        try {
            for (int i = 0; i < 2 && reply == null; i++) {
                if (i > 0) PHILIPS_UI.mySleep(1000);
                reply = HttpManager.getRequest(jsonurl, senddata, 5000);
            }
        } finally {
            jsonParser.cmdInProgress = 0;
        }
        Log.w(TAG, "NewSpeakerConfigAsyncTask connect_ap SSID=" + PHILIPS_UI.JoinSSID + " reply=" + reply);
        return reply != null;
    }

    private boolean sendApInfoOverBLE() {
        BLEThread_set_AP_info ble = new BLEThread_set_AP_info(activity);
        ble.start();
        joinThread(ble);
        Log.w(TAG, "NewSpeakerConfigAsyncTask BLE connect_ap result=" + BLEThread_set_AP_info.result);
        return BLEThread_set_AP_info.result == 1;
    }

    /**
     * Looks for the speaker's ALRDY record (its name as the soft-AP showed it) and returns the
     * address it came from, or null.
     */
    private String findSpeaker() {
        NetThread_mDNS_Scan_Speakers scanTask = new NetThread_mDNS_Scan_Speakers(activity);
        NetThread_mDNS_Scan_Speakers.QueryStr = ALRDY_QUERY;
        NetThread_mDNS_Scan_Speakers.SearchName = PHILIPS_UI.cur_name_string(PHILIPS_UI.spkeaker_softAP_name);
        NetThread_mDNS_Scan_Speakers.FindIp = null;
        scanTask.start();

        String ip = null;
        for (int i = 0; i < MDNS_WAIT_S * 10 && ip == null; i++) {
            PHILIPS_UI.mySleep(100);
            ip = NetThread_mDNS_Scan_Speakers.FindIp;
        }
        scanTask.submitQuit();

        // Packet.src prints as "/a.b.c.d"
        if (ip != null && ip.startsWith("/")) {
            ip = ip.substring(1);
        }
        Log.w(TAG, "NewSpeakerConfigAsyncTask mDNS " + NetThread_mDNS_Scan_Speakers.SearchName + " at " + ip);
        return ip;
    }

    /**
     * Takes jsonParser's command flag like the NetThreads do, waiting at most 10 s.
     */
    private static boolean claimCommand() {
        for (int count = 0; ; count++) {
            if (jsonParser.claimCmdSlot()) {
                return true;
            }
            if (count > 50) {
                Log.e(TAG, "NewSpeakerConfigAsyncTask command flag busy");
                return false;
            }
            PHILIPS_UI.mySleep(200);
        }
    }

    private static void joinThread(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "NewSpeakerConfigAsyncTask interrupted waiting for " + thread.getName());
        }
    }

    /**
     * DhcpInfo addresses hold the first octet in the lowest byte.
     */
    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public interface OnPostFinishListener {
        void onPostFinishListener();
    }
}
