/*
 * Connects the device to a Wi-Fi network by SSID and blocks until the outcome is known. execute
 * reuses a configured network whose SSID matches, or adds one when none does. It then turns the
 * resulting network id into a success, or into an error when that id is -1.
 */
package com.google.android.apps.gcd.discovery.apis.bootstrapping.operations;

import android.content.Context;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Operation;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.utils.WifiConnectionManager;
import com.google.common.base.Preconditions;

/*
 WifiConnectOperation is a one-off operation that tries to connect to a WiFi Access Point with a given SSID.
 */
public class WifiConnectOperation implements Operation<Integer> {

    public static final String TAG = WifiConnectOperation.class.getName();
    private final String ssid;
    private final WifiConnectionManager wifiConnectionManager;

    public WifiConnectOperation(Context context, String ssid) {
        Preconditions.checkNotNull(context);
        this.wifiConnectionManager = new WifiConnectionManager(context);
        this.ssid = Preconditions.checkNotNull(ssid);
    }

    @Override
    public Response<Integer> execute() {
        Log.i(TAG, "WifiConnectOperation execute");
        // A result of -1 means no configured network matches this SSID, so an unknown SSID takes
        // the add-and-connect branch.
        int id = this.wifiConnectionManager.findIdBySsid(ssid);
        int networkId;
        if (id == -1) {
            networkId = this.wifiConnectionManager.addAndconnectSynchronously(ssid);
        } else {
            networkId = this.wifiConnectionManager.connectSynchronously(id);
        }

        // Both manager calls report failure as -1, so this single check covers a failed add and a
        // failed connect.
        if (networkId == -1) {
            String errorMessage = "Cannot connect to " + ssid;
            return Response.createError(GcdError.fromMessage(errorMessage));
        }
        return Response.createSuccess(networkId);
    }

}
