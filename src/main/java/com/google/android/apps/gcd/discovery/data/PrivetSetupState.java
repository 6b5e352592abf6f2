package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Setup info response model.
 */
public class PrivetSetupState {
    /**
     * Not Parcelable, unlike PrivetInfo. Only the "wifi" and "gcd" JSON keys are mapped, and both
     * are null until set or parsed.
     */
    @Key("wifi")
    private PrivetSetupStateWifi wifi;
    @Key("gcd")
    private PrivetSetupStateGcd gcd;

    public PrivetSetupState() {
    }

    /**
     * Gets the GCD state.
     * @return The GCD state.
     */
    public PrivetSetupStateGcd getGcd() {
        return gcd;
    }

    /**
     * Sets the GCD state.
     * @param gcd The GCD state.
     */
    public void setGcd(PrivetSetupStateGcd gcd) {
        this.gcd = gcd;
    }

    /**
     * Gets the Wifi state.
     * @return The Wifi state.
     */
    public PrivetSetupStateWifi getWifi() {
        return wifi;
    }

    /**
     * Sets the Wifi state.
     * @param wifi The Wifi state.
     */
    public void setWifi(PrivetSetupStateWifi wifi) {
        this.wifi = wifi;
    }
}
