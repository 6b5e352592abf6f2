/*
 * Asks the device to switch AES to AES_state, on its own thread, taking turns with other setup
 * threads through jsonParser's shared command slot. run() polls claimCmdSlot every 200 ms. Once it
 * has the slot, it sends the request up to twice, then sets jsonParser.cmdInProgress to 0. Callers
 * set AES_state before start(), wait for is_completed to become 1 and then read result. result is
 * 1 on success, and 0 when both tries fail or the slot is not claimed within about 10 s.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_AES_set extends Thread {
	private static String TAG = PHILIPS_UI.LOG_TAG;

    private SetupActivity activity;

    private 	NetUtil netUtil;

    public  String conID = null;
    /**
     * Passed unchanged to JsonCompose_Set_AES on every try and also logged. It must be set before
     * start(), because run() only reads it.
     */
    public  String  AES_state = "no";
    public  int     is_completed = 0;
    public  int     result       = 0;

    ParamsFactory paraFac = new ParamsFactory();


    public NetThread_AES_set(SetupActivity activity) {
        super("net");
        this.activity = activity;

        this.netUtil = new NetUtil(activity);
    }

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
        result = 1;         //set default result =1

        while(true) {
            if( jsonParser.claimCmdSlot())            // should be in idle
            {
                jsonParser myJson = new jsonParser();
                myJson.setDevInfo();

                int res = 0;
                int retry = 2;
                // Two tries, 2000 ms apart. If both return res<=0, i ends at 2 and the check below
                // sets result to 0. Otherwise the break keeps result at its default of 1.
                for (i = 0; i < retry; i++) {
                    res=myJson.JsonCompose_Set_AES(AES_state);
                    if(res > 0)
                    {
                        Log.w(TAG, "NetThread_AES_set AES_state="+AES_state+" res="+res+"  retry="+i);
                        break;
                    }
                    Log.e(TAG, "NetThread_AES_set AES_state="+AES_state+"  failed:  res="+res+"  retry="+i);
                    PHILIPS_UI.mySleep(2000);
                }
                if (i == retry && res <= 0) {
                    Log.w(TAG, "NetThread_AES_set AES_state="+AES_state+" failed  retry="+i);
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
                Log.e(TAG, "NetThread_AES_set wait becon count="+count);
                // The timeout trips on the 51st wait of 200 ms, about 10.2 s. cmdInProgress is
                // left alone on this path because this thread never got the slot.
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
