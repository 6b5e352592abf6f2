package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * State response model.
 */
public class PrivetState {
    /**
     * Not Parcelable. PrivetDevice carries this object across a Parcel as a JSON string instead.
     */
    @Key("fingerprint")
    private String fingerprint;
    /**
     * A map keyed by section name. The "base" section is read through State.getBase.
     */
    @Key("state")
    private State state;

    /**
     * Creates a new {@code PrivetState}.
     */
    public PrivetState() {
    }

    /**
     * Gets the fingerprint.
     * @return The fingerprint of printer's SSL certificate.
     */
    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Sets the fingerprint.
     * @param fingerprint The fingerprint of printer's SSL certificate.
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Gets the state.
     * @return The current state of the printer's state machine
     */
    public State getState() {
        return state;
    }

    /**
     * Sets the state.
     * @param state The current state of the printer's state machine
     */
    public void setState(State state) {
        this.state = state;
    }
}
