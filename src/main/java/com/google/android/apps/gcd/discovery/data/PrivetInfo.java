package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.api.client.util.Key;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
  * Privet device info response model.
  */
public class PrivetInfo implements Parcelable {
    private static final int NO_FLAGS = 0;
    public static final String TAG = PrivetInfo.class.getName();

    /**
     * api and services start as empty lists rather than null. readFromParcel depends on this,
     * because readStringList fills the existing list in place.
     */
    @Key("api")
    private List<String> api = new ArrayList<String>();
    @Key("authentication")
    private PrivetAuthentication authentication;
    @Key("description")
    private String description;
    /**
     * The JSON key is "class", which is a Java keyword, so the field is named deviceClass.
     */
    @Key("class")
    private String deviceClass;
    @Key("endpoints")
    private Endpoints endpoints;
    @Key("gcd")
    private PrivetGcd gcd;
    @Key("id")
    private String id;
    @Key("location")
    private String location;
    @Key("modelId")
    private String modelId;
    @Key("name")
    private String name;
    @Key("services")
    private List<String> services = new ArrayList<String>();
    /**
     * uptime is a primitive int, so it reads 0 until set.
     */
    @Key("uptime")
    private int uptime;
    @Key("version")
    private String version;
    @Key("wifi")
    private PrivetWifi wifi;

    public PrivetInfo() {
    }

    private PrivetInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the api as a {@code List<String>}.
     * @return the api.
     */
    public List<String> getApi() {
        return api;
    }

    /**
     * Sets the api.
     * @param api A {@code List<String>} with the api.
     */
    public void setApi(List<String> api) {
        this.api = api;
    }

    /**
     * Returns the authentication.
     * @return the authentication.
     */
    public PrivetAuthentication getAuthentication() {
        return authentication;
    }

    /**
     * Sets the authentication.
     * @param authentication The authentication.
     */
    public void setAuthentication(PrivetAuthentication authentication) {
        this.authentication = authentication;
    }

    /**
     * Returns the description.
     * @return the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description.
     * @param description The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the device class.
     * @return the device class.
     */
    public String getDeviceClass() {
        return deviceClass;
    }

    /**
     * Sets the device class.
     * @param deviceClass The device class.
     */
    public void setDeviceClass(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    /**
     * Returns the endpoints.
     * @return the endpoints.
     */
    public Endpoints getEndpoints() {
        return endpoints;
    }

    /**
     * Sets the endpoints.
     * @param endpoints The endpoints.
     */
    public void setEndpoints(Endpoints endpoints) {
        this.endpoints = endpoints;
    }

    /**
     * Returns the GCD.
     * @return the GCD.
     */
    public PrivetGcd getGcd() {
        return gcd;
    }

    /**
     * Sets the GCD.
     * @param gcd The GCD.
     */
    public void setGcd(PrivetGcd gcd) {
        this.gcd = gcd;
    }

    /**
     * Returns the id.
     * @return the id.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the id.
     * @param id The id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the location.
     * @return the location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the location.
     * @param location The location.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns the model id.
     * @return the model id.
     */
    public String getModelId() {
        return modelId;
    }

    /**
     * Sets the model id.
     * @param modelId The model id.
     */
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Returns the name.
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * @param name The name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the services.
     * @return the services.
     */
    public List<String> getServices() {
        return services;
    }

    /**
     * Sets the services.
     * @param services The services.
     */
    public void setServices(List<String> services) {
        this.services = services;
    }

    /**
     * Returns the uptime.
     * @return the uptime.
     */
    public int getUptime() {
        return uptime;
    }

    /**
     * Sets the uptime.
     * @param uptime The uptime.
     */
    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    /**
     * Returns the version.
     * @return the version.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version.
     * @param version The version.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the Wifi.
     * @return the Wifi.
     */
    public PrivetWifi getWifi() {
        return wifi;
    }

    /**
     * Sets the Wifi.
     * @param wifi The Wifi.
     */
    public void setWifi(PrivetWifi wifi) {
        this.wifi = wifi;
    }

    /**
     * Returns the major version.
     * @return the major version.
     */
    public Integer getMajorVersion() {
        // For version "2.10.3" this returns 2. It returns null when version is null or empty, or
        // when the first token is not a number.
        return getSubversionAtIndex(0);
    }

    /**
     * Returns the minor version.
     * @return the minor version.
     */
    public Integer getMinorVersion() {
        // For "2.10.3" this returns 10. A version with one token, such as "2", gives null and logs
        // an error.
        return getSubversionAtIndex(1);
    }

    @Override
    public int describeContents() {
        return NO_FLAGS;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order that readFromParcel must follow one for one. Any change
        // here needs the same change there.
        dest.writeStringList(api);
        dest.writeParcelable(authentication, NO_FLAGS);
        dest.writeString(description);
        dest.writeString(deviceClass);
        dest.writeParcelable(endpoints, NO_FLAGS);
        dest.writeParcelable(gcd, NO_FLAGS);
        dest.writeString(id);
        dest.writeString(location);
        dest.writeString(modelId);
        dest.writeString(name);
        dest.writeStringList(services);
        dest.writeInt(uptime);
        dest.writeString(version);
        dest.writeParcelable(wifi, NO_FLAGS);
    }

    private void readFromParcel(Parcel in) {
        // Fills the list created by the field initializer. Field initializers run before the
        // constructor body, so api is not null at this point.
        in.readStringList(api);
        authentication = in.readParcelable(PrivetAuthentication.class.getClassLoader());
        description = in.readString();
        deviceClass = in.readString();
        endpoints = in.readParcelable(Endpoints.class.getClassLoader());
        gcd = in.readParcelable(PrivetGcd.class.getClassLoader());
        id = in.readString();
        location = in.readString();
        modelId = in.readString();
        name = in.readString();
        in.readStringList(services);
        uptime = in.readInt();
        version = in.readString();
        wifi = in.readParcelable(PrivetWifi.class.getClassLoader());
    }

    /**
     * Splits version on literal dots; the dot is escaped because split takes a regular expression.
     * Returns null for a null or empty version without logging. It also returns null, with a log
     * line, when there are too few tokens or the token is not an integer, as in "2.beta".
     */
    private Integer getSubversionAtIndex(int index) {
        Integer result = null;

        if (!Strings.isNullOrEmpty(version)) {
            String[] tokens = version.split("\\.");

            // Index i needs at least i + 1 tokens: index 1 on "2" finds one token and fails.
            if (tokens.length < index + 1) {
                // The StringBuilder capacity is only a sizing hint and does not affect the
                // message.
                Log.e(TAG, new StringBuilder(56)
                        .append("Version doesn't have a subversion with index ")
                        .append(index).toString());
            } else {
                try {
                    result = Integer.valueOf(tokens[index]);
                } catch (NumberFormatException e) {
                    Log.e(TAG, new StringBuilder(
                            String.valueOf(version).length() + 41)
                            .append("Couldn't get version at ").append(index)
                            .append(" from ").append(version).toString());
                }
            }
        }
        return result;
    }
    /**
     * A {@code Parcelable.Creator} for {@code PrivetInfo}s
     */
    public static final Creator<PrivetInfo> CREATOR = new Creator<PrivetInfo>() {
        @Override
        public PrivetInfo createFromParcel(Parcel parcel) {
            return new PrivetInfo(parcel);
        }

        @Override
        public PrivetInfo[] newArray(int size) {
            return new PrivetInfo[size];
        }
    };
}
