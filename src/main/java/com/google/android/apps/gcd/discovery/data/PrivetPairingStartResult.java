package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * Response from pairing/start command.
 */
public class PrivetPairingStartResult implements Parcelable {

    /**
     * Filled from the pairing/start JSON keys sessionId and deviceCommitment. Each stays null
     * until parsed or set.
     */
    @Key("sessionId")
    private String sessionId;

    @Key("deviceCommitment")
    private String deviceCommitment;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public PrivetPairingStartResult() {
    }

    private PrivetPairingStartResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the session id.
     * @return session id.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Sets the session id.
     * @param sessionId The session id.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns the device commitment.
     * @return the device commitment.
     */
    public String getDeviceCommitment() {
        return deviceCommitment;
    }

    /**
     * Sets the device commitment.
     * @param deviceCommitment The device commitment.
     */
    public void setDeviceCommitment(String deviceCommitment) {
        this.deviceCommitment = deviceCommitment;
    }

    /**
     * Returns 0: the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings, session id first. readFromParcel must read them in the same order.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(deviceCommitment);
    }

    /**
     * Same order as writeToParcel: session id, then device commitment.
     */
    private void readFromParcel(Parcel in) {
        this.sessionId = in.readString();
        this.deviceCommitment = in.readString();
    }

    /**
     * A {@code Parcelable.Creator} for {@code PrivetPairingStartResult}s
     */
    public static final Creator<PrivetPairingStartResult> CREATOR = new Creator<PrivetPairingStartResult>() {
        @Override
        public PrivetPairingStartResult createFromParcel(Parcel source) {
            return new PrivetPairingStartResult(source);
        }

        @Override
        public PrivetPairingStartResult[] newArray(int size) {
            return new PrivetPairingStartResult[size];
        }
    };
}
