/*
 * Sends three settings to the device in one background pass: the terms-of-service acceptance held
 * in PHILIPS_UI.CurDevInfo, the phone's current time zone ID, and an auto time zone value forced
 * to "yes". run first waits for jsonParser's shared command slot. It then uses one jsonParser,
 * loaded by setDevInfo, for every request, and frees the slot by resetting
 * jsonParser.cmdInProgress. The public is_completed and result fields are reset when run starts
 * and settled when it ends.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

import java.util.TimeZone;

public class NetThread_new_spk_Tos_TimeZone extends Thread{
    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    /**
     * Set to 0 when run starts and to 1 on both exits of run, including the slot timeout.
     */
    public int    is_completed = 0;
    /**
     * Stays 1 while running or when at least one of the three settings was accepted; becomes 0
     * after a slot timeout or when all three fail.
     */
    public int    result = 0;
    ParamsFactory paraFac = new ParamsFactory();

    private NetUtil netUtil;

    public NetThread_new_spk_Tos_TimeZone(SetupActivity activity) {
        super("net");
        this.activity = activity;
        netUtil = new NetUtil(this.activity);
	}

	/**
	 * Sleeps on the calling thread; an interruption is printed and ignored, so the sleep just ends
	 * early and run keeps going.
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
        int         i;
        int        res;
        jsonParser  myJson;
        int         count = 0;
        String      newValue;
        String      timezoneID;
        boolean     Tos_ok;
        boolean     TimeZone_ok;
        boolean     AutoTimeZone_ok;
        // Each setting gets at most two attempts, and one that succeeds in the first pass is
        // skipped in the second.
        int         max_count = 2;

        is_completed = 0;
        result = 1;
        // Polls every 200 ms; after 51 failed claims, about 10 seconds, run gives up with result 0
        // without ever taking the slot.
        while (!jsonParser.claimCmdSlot()) {
            mySleep(200);
            count++;
            Log.e(TAG, "NetThread_new_spk_Tos_TimeZone wait becon count="  +  count);
            if (count > 50) {
                result = 0;
                is_completed = 1;
                return;
            }
        }
        // Other net threads wait while the flag is held. It is cleared only at the end of run, so
        // an early return after this point would block them.

		myJson = new jsonParser();
		myJson.setDevInfo();

        newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence];
        Tos_ok = false;
        TimeZone_ok = false;
        AutoTimeZone_ok = false;

        for (i = 0; i < max_count; i++) {
            if (Tos_ok == false) {
                newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence];
                // Each attempt waits one second before sending, so a run where all six requests
                // fail spends at least six seconds asleep here.
                PHILIPS_UI.mySleep(1000);
                res = myJson.JsonCompose_Modify_Tos(newValue);
                if (res <= 0) {
                    Log.e(TAG, "JsonCompose_Modify_Tos fail, Tos="  +  newValue + "  failed:  res="  +  res + "  retry="  +  i);
                }
                else {
                    Log.w(TAG, "JsonCompose_Modify_Tos ok, Tos="  +  newValue + "  res="  +  res + "  retry="  +  i);
                    Tos_ok = true;
                }
            }

            // read the phone's time zone name
            timezoneID = TimeZone.getDefault().getID();

            if (TimeZone_ok == false) {
                PHILIPS_UI.mySleep(1000);
                res = myJson.JsonCompose_Modify_TimeZone(timezoneID);
                if (res <= 0) {
                    Log.e(TAG, "JsonCompose_Modify_TimeZone fail set timezoneID="  +  timezoneID + "  failed:  res="  +  res + "  retry="  +  i);
                }
                else {
                    Log.w(TAG, "JsonCompose_Modify_TimeZone ok, set timezoneID="  +  timezoneID + "  res="  +  res + "  retry="  +  i);
                    TimeZone_ok = true;
                }
            }

            // Written back into the shared device info before sending, so later readers of
            // CurDevInfo see "yes" even if the device rejects it.
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone] = "yes";
            newValue = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone];

            if (AutoTimeZone_ok == false) {
                PHILIPS_UI.mySleep(1000);
                res = myJson.JsonCompose_Modify_AutoTimeZone(newValue);
                if (res <= 0) {
                    Log.e(TAG, "JsonCompose_Modify_AutoTimeZone fail set ="  +  newValue + "  failed:  res="  +  res + "  retry="  +  i);
                }
                else {
                    Log.w(TAG, "JsonCompose_Modify_AutoTimeZone ok, set ="  +  newValue + "  res="  +  res + "  retry="  +  i);
                    AutoTimeZone_ok = true;
                }
            }
        }

        // Partial success still counts: with Tos accepted but both time zone calls failing, result
        // stays 1.
        if (Tos_ok == false && TimeZone_ok == false && AutoTimeZone_ok == false) {
            result = 0;
        }
        Log.w(TAG, "NetThread_new_spk_Tos_TimeZone Tos_ok="  +  Tos_ok + "  TimeZone_ok="  +  TimeZone_ok + "  AutoTimeZone_ok="  +  AutoTimeZone_ok + "  result="  +  result);
		jsonParser.cmdInProgress = 0;
		is_completed = 1;
    }

}
