package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * Response from pairing/confirm command.
 */
public class PrivetPairingConfirmResult implements Parcelable {

    /**
     * Filled from the pairing/confirm JSON keys certFingerprint and certSignature. Each stays null
     * until parsed or set.
     */
    @Key("certFingerprint")
    private String certFingerprint;

    @Key("certSignature")
    private String certSignature;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public PrivetPairingConfirmResult() {
    }

    private PrivetPairingConfirmResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the certificate fingerprint.
     * @return the certificate fingerprint.
     */
    public String getCertFingerprint() {
        return certFingerprint;
    }

    /**
     * Sets the certificate fingerprint.
     * @param certFingerprint The certificate fingerprint.
     */
    public void setCertFingerprint(String certFingerprint) {
        this.certFingerprint = certFingerprint;
    }

    /**
     * Returns the certificate signature.
     * @return the certificate signature.
     */
    public String getCertSignature() {
        return certSignature;
    }

    /**
     * Sets the certificate signature.
     * @param certSignature The certificate signature.
     */
    public void setCertSignature(String certSignature) {
        this.certSignature = certSignature;
    }

    /**
     * Returns 0: the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two strings, fingerprint first. readFromParcel must read them in the same order.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certFingerprint);
        dest.writeString(certSignature);
    }

    /**
     * Same order as writeToParcel: fingerprint, then signature.
     */
    private void readFromParcel(Parcel in) {
        this.certFingerprint = in.readString();
        this.certSignature = in.readString();
    }

    /**
     * A {@code Parcelable.Creator} for {@code PrivetPairingConfirmResult}s
     */
    public static final Creator<PrivetPairingConfirmResult> CREATOR = new Creator<PrivetPairingConfirmResult>() {
        @Override
        public PrivetPairingConfirmResult createFromParcel(Parcel source) {
            return new PrivetPairingConfirmResult(source);
        }

        @Override
        public PrivetPairingConfirmResult[] newArray(int size) {
            return new PrivetPairingConfirmResult[size];
        }
    };
}
