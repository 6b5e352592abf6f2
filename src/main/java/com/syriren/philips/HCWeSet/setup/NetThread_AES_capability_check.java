/*
 * Checks the device's AES capability once, on its own thread, using jsonParser's shared command
 * slot to take turns with other setup threads. run() polls claimCmdSlot every 200 ms. Once it has
 * the slot, it sends the check up to twice, then sets jsonParser.cmdInProgress to 0. Callers wait
 * for is_completed to become 1 and then read result. result is 1 when a send succeeded, and 0 when
 * both tries failed or the slot was not claimed within about 10 s.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_AES_capability_check extends Thread {
	private static String TAG = PHILIPS_UI.LOG_TAG;

    private SetupActivity activity;

    private NetUtil netUtil;
    public String conID = null;
    public int is_completed = 0;
    /**
     * run() sets this to 1 when it starts, so it means nothing until is_completed has become 1.
     */
    public int result = 0;           //0 when the check fails

    ParamsFactory paraFac = new ParamsFactory();


    public NetThread_AES_capability_check(SetupActivity activity) {
        super("net");
        this.activity = activity;

        this.netUtil = new NetUtil(activity);
    }

    /**
     * An interrupt is only printed, so the sleep ends early and the caller's wait loop simply goes
     * on counting.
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
        int i = 0;
        int count = 0;

        is_completed = 0;
        result = 1;    //default 1

        while(true) {
            if( jsonParser.claimCmdSlot())            // should be in idle
            {
                jsonParser myJson = new jsonParser();
                myJson.setDevInfo();

                int res = 0;
                int retry = 2;
                // Up to two sends 500 ms apart. A positive res breaks out early and leaves i below
                // retry, so the failure test below only matches when every try returned res<=0.
                for (i = 0; i < retry; i++) {

                    res=myJson.JsonCompose_check_AES_capability();
                    if(res > 0)
                    {
                        Log.w(TAG, "JsonCompose_check_AES_capability  res="+res+"  retry="+i);
                        break;
                    }
                    Log.e(TAG, "JsonCompose_check_AES_capability  failed:  res="+res+"  retry="+i);
                    PHILIPS_UI.mySleep(500);
                }
                if (i == retry && res <= 0) {
                    Log.w(TAG, "JsonCompose_check_AES_capability failed  retry="+i);
                    result = 0;
                }

                jsonParser.cmdInProgress = 0;
                is_completed = 1;
                break;
            }
            else
            {
                mySleep(200);
                count++;
                Log.e(TAG, "JsonCompose_check_AES_capability wait becon count="+count);
                // count>50 first holds on the 51st wait of 200 ms, about 10.2 s. cmdInProgress is
                // not touched on this path because the slot was never claimed.
                if(count>50)     //wait 10s
                {
                    result = 0;
                    is_completed = 1;
                    break;
                }
            }
        }
    }
}
