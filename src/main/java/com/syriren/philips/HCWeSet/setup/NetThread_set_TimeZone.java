/*
 * Sends the auto time zone flag and then the time zone name, both taken from
 * PHILIPS_UI.CurDevInfo, to the device on a background thread. It waits without limit for
 * jsonParser's command slot, holds it across both requests and frees it at the end. Results are
 * only logged and no completion flag is exposed.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_set_TimeZone extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    ParamsFactory paraFac = new ParamsFactory();

    private NetUtil netUtil;

    public NetThread_set_TimeZone(SetupActivity activity) {
        super("net");
        this.activity = activity;
        netUtil = new NetUtil(this.activity);
	}

	/**
	 * An interrupted sleep is printed and returns early; run carries on.
	 */
	public void mySleep(int sleep_ms)
	{
		try {
			Thread.sleep(sleep_ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

    public void run() {
        jsonParser  myJson;
        int         count = 0;
        int         res;
        String      newValue;

        while (!jsonParser.claimCmdSlot()) {
            mySleep(200);
            count++;
            Log.e(TAG, "NetThread_set_TimeZone wait becon count="  +  count);
        }

		myJson = new jsonParser();
		myJson.setDevInfo();

        // set auto time zone
        newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone];
		// Auto time zone goes first; a 100 ms pause separates it from the name request, and
		// another precedes the release of the slot.
		res = myJson.JsonCompose_Modify_AutoTimeZone(newValue);
		Log.e(TAG, "NetThread_set_TimeZone set AutoTimeZone="  +  newValue + "  res="  +  res);
		mySleep(100);

        // set time zone name
        newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone];
        res = myJson.JsonCompose_Modify_TimeZone(newValue);
        Log.e(TAG, "NetThread_set_TimeZone set TimeZone="  +  newValue + "  res="  +  res);
        mySleep(100);

		jsonParser.cmdInProgress = 0;
    }

}
