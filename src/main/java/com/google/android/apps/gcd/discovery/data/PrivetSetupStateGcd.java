package com.google.android.apps.gcd.discovery.data;

/**
 * GCD section of the setup/status response. It has the same fields as the "gcd" section of the
 * /info response.
 */
public class PrivetSetupStateGcd extends PrivetGcd {

    public PrivetSetupStateGcd() {
    }

    @Override
    public String toString() {
        return "{id=" + getId() + ", status=" + getStatus() + ", error=" + getError() + "}";
    }
}
