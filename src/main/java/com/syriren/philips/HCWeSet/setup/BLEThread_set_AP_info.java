/*
 * Background thread that sends the stored Wi-Fi SSID and password to a speaker over BLE. run
 * starts a scan and polls up to 100 times for a found device, then connects to device index 0. It
 * then polls up to 1000 times for service discovery and sends one JSON request built from
 * PHILIPS_UI.JoinSSID and JoinSSID_Password. Progress is reported only through the static volatile
 * is_finished and result fields, which a caller polls. Every exit path sets is_finished to 1, and
 * result becomes 1 only after the message is sent, whatever send_BLE_msg returned.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.BLE.BLE_util;
import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;

public class BLEThread_set_AP_info extends Thread {

    private static String TAG = PHILIPS_UI.LOG_TAG;
    /**
     * run resets result but never is_finished, so a caller that starts the thread again must clear
     * this to 0 first.
     */
    public  static volatile int  is_finished =  0;
    public  static volatile int  result = 0;


    private SetupActivity           activity    = null;
    private NetUtil               netUtil     = null;
    public  String                conID       = null;


    public BLEThread_set_AP_info(SetupActivity activity){
        super("net");
        this.activity = activity;
        this.netUtil = new NetUtil(activity);
   }

    // Escapes characters that would break the JSON request
    private static String escapeJson(String value) {
        // Null passes through and is then concatenated as the text null. Backslashes are doubled
        // before quotes are escaped, so the backslashes added for quotes are not doubled again;
        // my"net becomes my\"net.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public void run() {

        // scan BLE device
        int res;
        result = 0;

        BLE_util testBLE    = new BLE_util();
        testBLE.BleInit();
        // A non-zero return is treated as a started scan; zero skips straight to finishing with
        // result still 0.
        res = testBLE.startBleScan();

        if (res != 0)
        {
            int nCount = 0;
            for (int i = 0; i < 100; i++) {
                PHILIPS_UI.mySleep(100);
                nCount = testBLE.mDevices.size();
                if (nCount > 0)break;
            }
            testBLE.stopBleScan();

            if (nCount == 0) {
                is_finished = 1;
                Log.i(TAG, "BLEThread_set_AP_info no device found, fail");
                return;
            }

            // Cleared before connecting so the wait below only sees a discovery flag raised for
            // this connection.
            testBLE.BLE_discoveryed = 0;
            testBLE.connect(0);
            for (int i = 0; i < 1000; i++) {
                if (testBLE.BLE_discoveryed == 1) {
                    break;
                }
                PHILIPS_UI.mySleep(10);
            }

            if (testBLE.BLE_discoveryed == 1)
            {


                Log.i(TAG, "BLEThread_set_AP_info BLE_discoveryed=1");
                PHILIPS_UI.mySleep(100);

                // send the AP credentials to the device
                String connectID = PHILIPS_UI.getLocalIp();
                String reqStr1 = "action/act_apkRequestAudio?param={\"CONNECTID\":\"";
                String reqStr2 = "\",\"MSGTYPE\":\"APK_IPC_MSG_REQUEST_SET\",\"URI\":\"/audio_feature/wifi_setting/connect_ap\",\"DATA_STR\":{\"REQUEST\":\"MODIFICATION\",\"CHECKVAL\":0,\"VALUE\":[\"";

                // With SSID Home and password pw, the request ends with VALUE ["Home","pw"] closed
                // by the two braces of DATA_STR and the outer object.
                String requestString =  reqStr1 + connectID + reqStr2 + escapeJson(PHILIPS_UI.JoinSSID) + "\",\"" + escapeJson(PHILIPS_UI.JoinSSID_Password) +"\"]}}";

                Log.i(TAG, "BLEThread_set_AP_info send_BLE_msg SSID=" + PHILIPS_UI.JoinSSID);
                res = testBLE.send_BLE_msg(requestString);
                Log.i(TAG, "BLEThread_set_AP_info send_BLE_msg res=" + res);

                result = 1;
                is_finished = 1;
            }
            else
            {
                Log.i(TAG, "BLEThread_set_AP_info BLE_discoveryed=0");
                is_finished = 1;
            }
        }
        else
        {
            is_finished = 1;
        }

   }

}
