/*
 * Pushes the cast name for a newly set up speaker to the device on a background thread, retrying
 * up to five times. run takes jsonParser's command slot, loads device info and calls getConnectID
 * with the phone's Wi-Fi address. It then sends the name from PHILIPS_UI.CurDevInfo unless it is
 * null or blank. The static isUpdateFinished and result fields report completion and success.
 */
package com.syriren.philips.HCWeSet.setup;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;
import com.syriren.philips.HCWeSet.util.NetUtil;
import com.syriren.philips.HCWeSet.util.ParamsFactory;
import com.syriren.philips.HCWeSet.util.jsonParser;

public class NetThread_update_newSpeakerInfo extends Thread {
	static final int retry = 5;
	private static String TAG = PHILIPS_UI.LOG_TAG;
	private SetupActivity activity;
	public String conID = null;
	public static int isUpdateFinished = 0;
	/**
	 * -1 until a rename succeeds, then 1; it stays -1 when the name is null or blank or when all
	 * five attempts fail.
	 */
	public static int result = -1;
	ParamsFactory paraFac = new ParamsFactory();

	private NetUtil netUtil;

	public NetThread_update_newSpeakerInfo(SetupActivity activity) {
		super("net");
		this.activity = activity;

		netUtil = new NetUtil(this.activity);
	}
	/**
	 * WifiInfo.getIpAddress packs the IPv4 address with the first octet in the lowest byte, so the
	 * bytes are emitted from low to high; for example, 0x0501A8C0 gives 192.168.1.5.
	 */
	private String getLocalIp() {
		WifiManager wifiManager = (WifiManager)activity.getSystemService(activity.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return (ipAddress & 0xFF) + "." +
				((ipAddress >> 8 ) & 0xFF) + "." +
				((ipAddress >> 16 ) & 0xFF) + "." +
				( ipAddress >> 24 & 0xFF) ;
	}
	public void run() {
		jsonParser myJson;
		int count = 0;
		int res;
		String newName;

		isUpdateFinished = 0;
		result = -1;
		while (!jsonParser.claimCmdSlot()) {
			PHILIPS_UI.mySleep(200);
			count++;
			Log.e(TAG, "NetThread_update_newSpeakerInfo wait becon count="
					+ count);
		}

		myJson = new jsonParser();
		myJson.setDevInfo();
		myJson.getConnectID(getLocalIp());
		newName = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence];
		if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] == null) {
			Log.e(TAG,
					"NetThread_update_newSpeakerInfo set castName=null no change castname");
		} else if (PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName].trim()
				.equals("")) {
			Log.e(TAG,
					"NetThread_update_newSpeakerInfo set castName= blank, no change castname");
		} else {
			newName = PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName];
			// A successful attempt breaks out at once; each failed one waits 200 ms, so five
			// failures spend about one second asleep.
			for (int i = 0; i < retry; i++) {
				res = myJson.JsonCompose_Modify_CastName(newName);
				if (res > 0) {
					Log.w(TAG,
							"NetThread_update_newSpeakerInfo set castName="
									+ newName + "  res=" + res);
					result = 1;
					break;
				} else {
					Log.e(TAG,
							"NetThread_update_newSpeakerInfo set castName="
									+ newName + "  failed:  res=" + res);
				}
				PHILIPS_UI.mySleep(200);
			}
		}
		// On every path after the claim, including a skipped rename, the slot is freed and
		// isUpdateFinished is set.
		jsonParser.cmdInProgress = 0;
		isUpdateFinished = 1;
	}

}
