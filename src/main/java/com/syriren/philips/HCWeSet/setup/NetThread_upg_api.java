/*
 * Runs one firmware upgrade request against the device per thread start, chosen by cur_api_OP. The
 * caller sets cur_api_OP on the instance before starting it. run then waits without limit for
 * jsonParser's command slot and dispatches the matching jsonParser call. It stores the return
 * value in the static api_result and raises the static api_finished before freeing the slot.
 */
package com.syriren.philips.HCWeSet.setup;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_upg_api extends Thread{
    /**
     * Operation codes for cur_api_OP: check for, start, or poll progress of an upgrade over USB or
     * the network. IDLE has no case in run and only logs an unknown op.
     */
    public final static int UPG_API_OP_IDLE                    = 0;
    public final static int UPG_API_OP_CHECK_USB               = 1;
    public final static int UPG_API_OP_CHECK_NET               = 2;
    public final static int UPG_API_OP_START_USB               = 3;
    public final static int UPG_API_OP_START_NET               = 4;
    public final static int UPG_API_OP_GET_USB_PROGRESS        = 5;
    public final static int UPG_API_OP_GET_NET_PROGRESS        = 6;
    public final static int UPG_API_OP_GET_NET_DOWNLOAD_PROGRESS    = 7;

    private static String TAG = PHILIPS_UI.LOG_TAG;
    private SetupActivity activity;
    public String  conID = null;
    /**
     * Must be set before start(); run reads it only after the slot is claimed.
     */
    public int     cur_api_OP = UPG_API_OP_IDLE;
    /**
     * api_finished and api_result are static, so all instances share them, and both are reset to 0
     * at the start of each run.
     */
    public static int      api_finished = 0;
    public static int      api_result = 0;
    ParamsFactory paraFac = new ParamsFactory();

    private NetUtil netUtil;

    public NetThread_upg_api(SetupActivity activity) {
        super("net");
        // The activity field comes from PHILIPS_UI.activity, while NetUtil is built from the
        // activity passed in.
        this.activity = PHILIPS_UI.activity;
        netUtil = new NetUtil(activity);
    }

    public void run() {
        jsonParser  myJson;
        int         count = 0;

        api_result = 0;
        api_finished = 0;

        while (!jsonParser.claimCmdSlot()) {
            PHILIPS_UI.mySleep(200);
            count++;
            Log.e(TAG, "NetThread_upg_api wait becon count="  +  count);
        }

        myJson = new jsonParser();
        myJson.setDevInfo();

        Log.e(PHILIPS_UI.LOG_TAG, " NetThread_upg_api check op="  +  cur_api_OP);

        switch (cur_api_OP) {
            case UPG_API_OP_CHECK_USB:
                api_result = myJson.JsonCompose_get_update_USB();
                break;
            case UPG_API_OP_CHECK_NET:
                api_result = myJson.JsonCompose_get_update_NET();
                break;
            case UPG_API_OP_START_USB:
                api_result = myJson.JsonCompose_set_update_USB();
                break;
            case UPG_API_OP_START_NET:
                api_result = myJson.JsonCompose_set_update_net();
                break;
            case UPG_API_OP_GET_USB_PROGRESS:
                api_result = myJson.JsonCompose_get_upg_progress();
                break;
            // USB and network progress send the same progress request; only download progress has
            // its own call.
            case UPG_API_OP_GET_NET_PROGRESS:
                api_result = myJson.JsonCompose_get_upg_progress();
                break;
            case UPG_API_OP_GET_NET_DOWNLOAD_PROGRESS:
                api_result = myJson.JsonCompose_get_download_progress_net();
                break;
            // For an unknown op, IDLE included, nothing is sent, api_result stays 0 and
            // api_finished is still set to 1.
            default:
                Log.e(PHILIPS_UI.LOG_TAG, " NetThread_upg_api  unknown op="  +  cur_api_OP);
        }
        api_finished = 1;

        Log.e(PHILIPS_UI.LOG_TAG, "NetThread_get_oob finished result="  +  api_result);
        jsonParser.cmdInProgress = 0;
    }

}
