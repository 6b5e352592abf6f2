package com.google.android.apps.gcd.discovery.data;

/**
 * Wi-Fi section of the setup/status response. It has the same fields as the "wifi" section of the
 * /info response.
 */
public class PrivetSetupStateWifi extends PrivetWifi {

    public PrivetSetupStateWifi() {
    }

    @Override
    public String toString() {
        return "{ssid=" + getSsid() + ", status=" + getStatus() + ", error=" + getError() + "}";
    }
}
