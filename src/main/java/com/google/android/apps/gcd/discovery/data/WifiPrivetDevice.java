package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * A device found as a Wi-Fi network (soft access point) whose SSID matches
 * {@link Constants#PRIVET_WIFI_SSID_PATTERN}.
 */
public class WifiPrivetDevice implements Parcelable {

    @Key("ssid")
    private String ssid;
    @Key("name")
    private String name;
    @Key("type")
    private String type;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public WifiPrivetDevice() {
    }

    private WifiPrivetDevice(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the ssid.
     * @return the ssid.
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
     * Returns the device name taken from the ssid.
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the device name.
     * @param name The name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the device type taken from the ssid.
     * @return the type.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the device type.
     * @param type The type.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel: ssid, name, type.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(name);
        dest.writeString(type);
    }

    private void readFromParcel(Parcel in) {
        this.ssid = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

    /**
     * A {@code Parcelable.Creator} for {@code WifiPrivetDevice}s
     */
    public static final Creator<WifiPrivetDevice> CREATOR = new Creator<WifiPrivetDevice>() {
        @Override
        public WifiPrivetDevice createFromParcel(Parcel source) {
            return new WifiPrivetDevice(source);
        }

        @Override
        public WifiPrivetDevice[] newArray(int size) {
            return new WifiPrivetDevice[size];
        }
    };
}
