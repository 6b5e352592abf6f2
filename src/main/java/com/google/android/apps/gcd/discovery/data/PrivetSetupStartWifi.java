package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Wi-Fi section of the setup/start request: the network the device should join.
 */
public class PrivetSetupStartWifi {
    @Key("ssid")
    private String ssid;
    @Key("passphrase")
    private String passphrase;

    public PrivetSetupStartWifi() {
    }

    /**
     * Gets the ssid.
     * @return The ssid.
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Sets the ssid.
     * @param ssid The ssid.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Sets the passphrase.
     * @param passphrase The passphrase.
     */
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
