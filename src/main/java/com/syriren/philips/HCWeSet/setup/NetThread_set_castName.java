/*
 * Sends the cast name stored in PHILIPS_UI.CurDevInfo to the device on a background thread. run
 * checks the name first, then waits without limit for jsonParser's command slot. It sends one
 * rename request and frees the slot; the outcome is only logged.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_set_castName extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    ParamsFactory paraFac = new ParamsFactory();

    private NetUtil netUtil;

    public NetThread_set_castName(SetupActivity activity) {
        super("net");
        this.activity = activity;
        netUtil = new NetUtil(this.activity);
    }

    public void run() {
        jsonParser  myJson;
        int         count = 0;
        int         res;
        String      newName;

        // All three checks run before claiming the slot, so these early returns never leave it
        // held. A missing array, a null name, or a name of only whitespace such as "  " sends
        // nothing.
        if (PHILIPS_UI.CurDevInfo == null) {
            Log.e(TAG, "NetThread_set_castName fail 1, null pointer");
            return;
        }
        if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] == null) {
            Log.e(TAG, "NetThread_set_castName fail 2, null pointer");
            return;
        }
        if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName].trim().equals("")) {
            Log.e(TAG, "NetThread_set_castName fail 3, blank name");
            return;
        }
        while (!jsonParser.claimCmdSlot()) {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.e(TAG, "NetThread_set_castName wait becon count="  +  count);
        }

        myJson = new jsonParser();
        myJson.setDevInfo();

        newName = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName];
        // The untrimmed name is sent; the trim above serves only the blank check.
        res = myJson.JsonCompose_Modify_CastName(newName);
        Log.e(TAG, "NetThread_set_castName set castName="  +  newName + "  res="  +  res);

        jsonParser.cmdInProgress = 0;
    }

}
