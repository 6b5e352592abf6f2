package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * GCD packet in /info response.
 */
public class PrivetGcd implements Parcelable {
    /**
     * Used both as the describeContents result and as the flags for the nested Parcelable.
     */
    private static final int NO_FLAGS = 0;

    @Key("required")
    private boolean required;
    @Key("id")
    private String id;
    @Key("status")
    private String status;
    @Key("error")
    private PrivetError error;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public PrivetGcd() {
    }

    private PrivetGcd(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns {@code true} if the required field was set, {@code false} otherwise.
     * @return {@code true} if the required field was set, {@code false} otherwise.
     */
    public boolean isRequired() {
        return required;
    }

    /**
     * Sets the required field.
     * @param required value of the required field.
     */
    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Returns the id field.
     * @return the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id field.
     * @param id value of the id field.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the status.
     * @return the status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the status.
     * @param status The status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the error.
     * @return the error.
     */
    public PrivetError getError() {
        return error;
    }

    /**
     * Sets the error.
     * @param error The error.
     */
    public void setError(PrivetError error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return NO_FLAGS;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no boolean write here, so the flag is stored as 1 or 0. readFromParcel
        // treats any nonzero value as true.
        dest.writeInt(required ? 1 : 0);
        dest.writeString(id);
        dest.writeString(status);
        dest.writeParcelable(error, NO_FLAGS);
    }

    /**
     * The read order must mirror writeToParcel: required, id, status, error.
     */
    private void readFromParcel(Parcel in) {
        required = in.readInt() != 0;
        id = in.readString();
        status = in.readString();
        error = in.readParcelable(PrivetError.class.getClassLoader());
    }

    /**
     * A {@code Parcelable.Creator} for {@code PrivetGcd}s
     */
    public static final Creator<PrivetGcd> CREATOR = new Creator<PrivetGcd>() {
        @Override
        public PrivetGcd createFromParcel(Parcel source) {
            return new PrivetGcd(source);
        }

        @Override
        public PrivetGcd[] newArray(int size) {
            return new PrivetGcd[size];
        }
    };
}
