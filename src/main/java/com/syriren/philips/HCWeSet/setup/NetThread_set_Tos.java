/*
 * Sends the terms-of-service acceptance value from PHILIPS_UI.CurDevInfo to the device on a
 * background thread after taking jsonParser's command slot, then sets the static volatile
 * is_finished flag.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_set_Tos extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    /**
     * Reset to 0 when run starts and set to 1 on both success and slot timeout, so it marks
     * completion, not success.
     */
    public static volatile int is_finished = 0;

    private NetUtil netUtil;

    public NetThread_set_Tos(SetupActivity activity) {
        super("net");
        this.activity = activity;
        netUtil = new NetUtil(this.activity);
    }

    public void run() {
        jsonParser  myJson;
        int         count = 0;
        int         res;
        String      newValue;

        is_finished = 0;
        while (!jsonParser.claimCmdSlot()) {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.e(TAG, "NetThread_set_Tos wait becon count="  +  count);
            // After 11 failed claims, about 2.2 seconds, the request is dropped and the slot is
            // left untouched.
            if (count > 10) {
                break;
            }
        }
        if (count > 10) {
            is_finished = 1;
            Log.e(TAG, "NetThread_set_Tos fail, timeout count="  +  count);
        }
        else {
            myJson = new jsonParser();
            myJson.setDevInfo();

            newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence];
            // The return value is only logged.
            res = myJson.JsonCompose_Modify_Tos(newValue);
            Log.e(TAG, "NetThread_set_Tos set Tos="  +  newValue + "  res="  +  res);

            jsonParser.cmdInProgress = 0;
            is_finished = 1;
        }
    }

}
