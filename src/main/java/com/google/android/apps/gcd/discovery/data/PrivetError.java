package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * Error reported by a Privet device, either inside a status section (for example the "error" of
 * the "gcd" section of /info) or as the body of a failed request, where it is wrapped as
 * {"error": {...}}.
 */
public class PrivetError implements Parcelable {
    private static final int NO_FLAGS = 0;

    @Key("code")
    private String code;
    @Key("message")
    private String message;
    /**
     * Set only when this object is a request error body that wraps the actual error.
     */
    @Key("error")
    private PrivetError error;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public PrivetError() {
    }

    private PrivetError(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the error code.
     * @return the error code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the error message.
     * @return the error message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the wrapped error of a request error body.
     * @return the wrapped error, or null.
     */
    public PrivetError getError() {
        return error;
    }

    @Override
    public String toString() {
        return error != null ? error.toString() : code + ": " + message;
    }

    @Override
    public int describeContents() {
        return NO_FLAGS;
    }

    /**
     * The write order must match readFromParcel: code, message, error.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeParcelable(error, NO_FLAGS);
    }

    private void readFromParcel(Parcel in) {
        code = in.readString();
        message = in.readString();
        error = in.readParcelable(PrivetError.class.getClassLoader());
    }

    /**
     * A {@code Parcelable.Creator} for {@code PrivetError}s
     */
    public static final Creator<PrivetError> CREATOR = new Creator<PrivetError>() {
        @Override
        public PrivetError createFromParcel(Parcel source) {
            return new PrivetError(source);
        }

        @Override
        public PrivetError[] newArray(int size) {
            return new PrivetError[size];
        }
    };
}
