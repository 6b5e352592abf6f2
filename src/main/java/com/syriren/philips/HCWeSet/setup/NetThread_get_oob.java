/*
 * Requests the device's OOB data on its own thread, after claiming jsonParser's shared command
 * slot. Progress is reported through static fields that every instance shares. get_oob_result is
 * positive on success, otherwise it is one of the negative codes. get_oob_finished becomes 1 once
 * all tries have ended. At the end, run() sets jsonParser.cmdInProgress to 0.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

import java.text.ParseException;

public class NetThread_get_oob extends Thread {
    private static String TAG = PHILIPS_UI.LOG_TAG + "-GetOob";

    public static final int GET_OOB_UNDEFINED_ERROR = -1;
    public static final int GET_OOB_PARSING_ERROR = -2;

    /**
     * Static, so it is shared by every instance. run() only ever writes 1 here.
     */
    public static int get_oob_finished = 0;
    public static int get_oob_result = 0;

    private static final int MAX_GET_OOB_TRYOUTS = 3;





    private SetupActivity activity;

    private NetUtil netUtil;
    public String conID = null;

    ParamsFactory paraFac = new ParamsFactory();

    public NetThread_get_oob(SetupActivity activity) {
        super("net");
        this.activity = activity;

        this.netUtil = new NetUtil(activity);
    }

    public void run() {
        int count = 0;
        get_oob_result = 0;

        // No limit: this polls every 200 ms until the slot is claimed, however long that takes.
        while(!jsonParser.claimCmdSlot())  {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.v(TAG, "NetThread_get_oob wait becon count="+count);
        }

        Log.v(PHILIPS_UI.LOG_TAG, "NetThread_get_oob->Start");

        jsonParser myJson = new jsonParser();
        myJson.setDevInfo();


        // Up to three tries with no pause between them. Each failed try overwrites get_oob_result,
        // so the last one decides: a parse error followed by a non-positive reply ends at -1, and
        // a positive reply ends the loop at once.
        for (int retry = 0; retry < MAX_GET_OOB_TRYOUTS; retry++) {
            try {
                get_oob_result = myJson.JsonCompose_request_oob();
                if(get_oob_result > 0) {
                    break;
                }

                get_oob_result = GET_OOB_UNDEFINED_ERROR;
            } catch (ParseException e) {
                Log.e(TAG, "ParsingException");
                get_oob_result = GET_OOB_PARSING_ERROR;
            }

            Log.w(TAG, "NetThread_get_oob->RETRY=" + (retry + 1) + "/" + MAX_GET_OOB_TRYOUTS);
        }
        // Set before cmdInProgress is reset below, so a poller can already see 1 while the slot is
        // still held.
        get_oob_finished = 1;

        Log.v(PHILIPS_UI.LOG_TAG, "NetThread_get_oob->result=" + get_oob_result);
        jsonParser.cmdInProgress = 0;
    }
}
