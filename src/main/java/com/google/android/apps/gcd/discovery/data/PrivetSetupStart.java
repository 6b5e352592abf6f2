package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Request body of the setup/start command. A section left null is not sent.
 */
public class PrivetSetupStart {
    @Key("gcd")
    private PrivetSetupStartGcd gcd;
    @Key("wifi")
    private PrivetSetupStartWifi wifi;

    public PrivetSetupStart() {
    }

    /**
     * Gets the GCD registration section.
     * @return The GCD registration section.
     */
    public PrivetSetupStartGcd getGcd() {
        return gcd;
    }

    /**
     * Sets the GCD registration section.
     * @param gcd The GCD registration section.
     */
    public void setGcd(PrivetSetupStartGcd gcd) {
        this.gcd = gcd;
    }

    /**
     * Gets the Wi-Fi section.
     * @return The Wi-Fi section.
     */
    public PrivetSetupStartWifi getWifi() {
        return wifi;
    }

    /**
     * Sets the Wi-Fi section.
     * @param wifi The Wi-Fi section.
     */
    public void setWifi(PrivetSetupStartWifi wifi) {
        this.wifi = wifi;
    }
}
