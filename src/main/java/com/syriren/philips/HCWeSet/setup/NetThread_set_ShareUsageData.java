/*
 * Sends the usage-data sharing choice from PHILIPS_UI.CurDevInfo to the device on a background
 * thread once jsonParser's command slot is free, then sets the static is_finished flag. The value
 * is normalized in the shared array before it is sent.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_set_ShareUsageData extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    public static int      is_finished = 0;

    private NetUtil netUtil;

    public NetThread_set_ShareUsageData(SetupActivity activity) {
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
        // Gives up after 11 failed claims, about 2.2 seconds. The check below repeats count > 10
        // to detect that case, and then only is_finished is set and the slot is left alone.
        while (!jsonParser.claimCmdSlot()) {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.e(TAG, "NetThread_set_ShareUsageData wait becon count="  +  count);
            if (count > 10) {
                break;
            }
        }
        if (count > 10) {
            is_finished = 1;
            Log.e(TAG, "NetThread_set_ShareUsageData fail, timeout count="  +  count);
        }
        else {
            myJson = new jsonParser();
            myJson.setDevInfo();

            // Anything but exactly "yes", including null or "Yes", becomes "no" and is stored back
            // into CurDevInfo, so the device only receives "yes" or "no".
            if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] == null) {
                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "no";
            }
            else if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData].equals("yes") == false) {
                PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = "no";
            }

            newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData];
            // The result is only logged; is_finished becomes 1 whether the request succeeded or
            // not.
            res = myJson.JsonCompose_Modify_ShareUsageData(newValue);
            Log.e(TAG, "NetThread_set_ShareUsageData set Tos="  +  newValue + "  res="  +  res);

            jsonParser.cmdInProgress = 0;
            is_finished = 1;
        }
    }

}
