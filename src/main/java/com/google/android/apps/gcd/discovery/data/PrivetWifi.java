package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * WiFi packet in /info response.
 */
public class PrivetWifi implements Parcelable {
        /**
         * Used both as the describeContents result and as the flags for the nested error
         * Parcelable.
         */
        private static final int NO_FLAGS = 0;

        @Key("required")
        private boolean required;
        /**
         * Starts as an empty list so that readFromParcel can fill it in place with readStringList.
         */
        @Key("capabilities")
        private List<String> capabilities = new ArrayList<String>();
        @Key("ssid")
        private String ssid;
        @Key("status")
        private String status;
        @Key("error")
        private PrivetError error;

        /**
         * The public no-argument constructor lets the JSON parser create instances.
         */
        public PrivetWifi() {
        }

        private PrivetWifi(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Determines whether required.
         * @return true if required, false otherwise.
         */
        public boolean isRequired() {
            return required;
        }

        /**
         * Sets the required flag.
         * @param required true if required, false otherwise.
         */
        public void setRequired(boolean required) {
            this.required = required;
        }

        /**
         * Gets the capabilities.
         * @return A {@code List<String>} of capabilities.
         */
        public List<String> getCapabilities() {
            return capabilities;
        }

        /**
         * Sets the capabilities.
         * @param capabilities A {@code List<String>} of capabilities.
         */
        public void setCapabilities(List<String> capabilities) {
            // A null argument is replaced by a new empty list, so after this setter
            // getCapabilities never returns null.
            this.capabilities = capabilities == null ? new ArrayList<String>()
                : capabilities;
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
         * Gets the status.
         * @return The status.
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
         * Gets the error.
         * @return The error.
         */
        public PrivetError getError() {
            return error;
        }

        /**
         * Sets the error.
         * @param error the error.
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
        // The flag is stored as 1 or 0. readFromParcel treats any nonzero value as true.
        dest.writeInt(required ? 1 : 0);
        dest.writeStringList(capabilities);
        dest.writeString(ssid);
        dest.writeString(status);
        dest.writeParcelable(error, NO_FLAGS);
    }

    /**
     * The read order must mirror writeToParcel: required, capabilities, ssid, status, error.
     */
    private void readFromParcel(Parcel in) {
        this.required = in.readInt() != 0;
        // Fills the list created by the field initializer, which already exists when the
        // constructor body runs.
        in.readStringList(capabilities);
        this.ssid = in.readString();
        this.status = in.readString();
        this.error = in.readParcelable(PrivetError.class.getClassLoader());
    }

    /**
     * A {@code Parcelable.Creator} for {@code PrivetWifi}s
     */
    public static final Creator<PrivetWifi> CREATOR = new Creator<PrivetWifi>() {
        @Override
        public PrivetWifi createFromParcel(Parcel source) {
            return new PrivetWifi(source);
        }

        @Override
        public PrivetWifi[] newArray(int size) {
            return new PrivetWifi[size];
        }
    };
}
