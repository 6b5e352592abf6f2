/*
 * Asks the device to reset to factory settings from a background thread. run takes jsonParser's
 * shared command slot, sends one factory reset request, and publishes its return value through the
 * static reset_result and reset_finished fields.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_set_FactoryReset extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    /**
     * Static, so all instances share it; reset to 0 each time run starts.
     */
    public static volatile int      reset_finished = 0;
    public static int      reset_result = 0;
    ParamsFactory paraFac = new ParamsFactory();

    private NetUtil netUtil;

    public NetThread_set_FactoryReset(SetupActivity activity) {
        super("net");
        this.activity = activity;
        netUtil =  new NetUtil(this.activity);
    }

    public void run() {
        jsonParser  myJson;
        int         count = 0;
        int         res;

        reset_finished = 0;
        reset_result = 0;

        // No timeout: the thread keeps waiting in 200 ms steps for as long as the slot stays
        // taken.
        while (!jsonParser.claimCmdSlot()) {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.e(TAG, "NetThread_set_FactoryReset wait becon count="  +  count);
        }
        myJson = new jsonParser();
        myJson.setDevInfo();
        res = myJson.JsonCompose_Modify_FactoryReset();
        Log.e(TAG, "NetThread_set_FactoryReset  res="  +  res);

        // reset_result is written before the volatile reset_finished, so a thread that reads
        // reset_finished as 1 also sees this value.
        reset_result = res;
        reset_finished = 1;
        jsonParser.cmdInProgress = 0;
    }

}
