package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Privet device model.
 */
public class PrivetDevice implements Parcelable {
    /**
     * Tag for every log line from this class; it is the fully qualified class name.
     */
    public static final String TAG = PrivetDevice.class.getName();

    /**
     * serviceName, hostAddress and port are validated only in the public constructor and setters.
     * The parcel constructor restores them without checks.
     */
    private String serviceName;
    private String hostAddress;
    private int port;
    private PrivetInfo privetInfo;
    private PrivetCommands privetCommands;
    private PrivetState privetState;
    private AccessToken accessToken;
    private String certFingerprint;

    /**
     * Class constructor.
     * @param serviceName The service name.
     * @param hostAddress The host address.
     * @param port The port.
     */
    public PrivetDevice(String serviceName, String hostAddress, int port) {
        this.serviceName = Preconditions.checkNotNull(serviceName);
        this.hostAddress = Preconditions.checkNotNull(hostAddress);
        Preconditions.checkArgument(InetAddressUtils.isIPv4Address(Strings.nullToEmpty(hostAddress)));
        this.port = port;
        // The port must be 1 or more; 0 or a negative value throws IllegalArgumentException.
        Preconditions.checkArgument(port > 0);
    }

    /**
     * Used only by CREATOR. Fields are taken as written by writeToParcel, with none of the public
     * constructor's checks.
     */
    private PrivetDevice(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns the service name.
     * @return the service name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Sets the service name.
     * @param serviceName The service name.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = Preconditions.checkNotNull(serviceName);
    }

    /**
     * Returns the host address.
     * @return the host address.
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * Sets the host address.
     * @param hostAddress The host address.
     */
    public void setHostAddress(String hostAddress) {
        Preconditions.checkNotNull(hostAddress);
        Preconditions.checkArgument(InetAddressUtils.isIPv4Address(Strings.nullToEmpty(hostAddress)));
        this.hostAddress = hostAddress;
    }

    /**
     * Returns the port.
     * @return the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port.
     * @param port The port.
     */
    public void setPort(int port) {
        Preconditions.checkArgument(port > 0);
        this.port = port;
    }

    /**
     * Returns the privet info.
     * @return the privet info.
     */
    public PrivetInfo getPrivetInfo() {
        return privetInfo;
    }

    /**
     * Sets the privet info.
     * @param privetInfo The privet info.
     */
    public void setPrivetInfo(PrivetInfo privetInfo) {
        this.privetInfo = privetInfo;
    }

    /**
     * Returns the privet commands.
     * @return the privet commands.
     */
    public PrivetCommands getPrivetCommands() {
        return privetCommands;
    }

    /**
     * Sets the privet commands.
     * @param privetCommands The privet commands.
     */
    public void setPrivetCommands(PrivetCommands privetCommands) {
        this.privetCommands = privetCommands;
    }

    /**
     * Returns the privet state.
     * @return the privet state.
     */
    public PrivetState getPrivetState() {
        return privetState;
    }

    /**
     * Sets the privet state.
     * @param privetState Privet state.
     */
    public void setPrivetState(PrivetState privetState) {
        this.privetState = privetState;
    }

    /**
     * Returns the access token.
     * @return the access token.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }

    /**
     * Sets the access token.
     * @param accessToken The access token.
     */
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the certificate fingerprint that pairing confirmed, or null before pairing.
     * @return base64 of the SHA-256 of the device's certificate.
     */
    public String getCertFingerprint() {
        return certFingerprint;
    }

    /**
     * Sets the certificate fingerprint that pairing confirmed.
     * @param certFingerprint base64 of the SHA-256 of the device's certificate.
     */
    public void setCertFingerprint(String certFingerprint) {
        this.certFingerprint = certFingerprint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly, because a Parcel carries no field names.
     * The three fields that are not Parcelable travel as JSON strings; if serializing one fails, a
     * null string is written and an error is logged instead of throwing.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceName);
        dest.writeString(hostAddress);
        dest.writeInt(port);
        dest.writeParcelable(privetInfo, flags);
        dest.writeString(serializeToJsonOrLogError(privetCommands,
                "Could not serialize command definitions"));
        dest.writeString(serializeToJsonOrLogError(privetState, "Could not serialize device state"));
        dest.writeString(serializeToJsonOrLogError(accessToken, "Could not serialize access token"));
        dest.writeString(certFingerprint);
    }

    /**
     * Reads in the same order writeToParcel writes. A JSON field that cannot be deserialized is
     * left null and the failure is logged.
     */
    private void readFromParcel(Parcel in) {
        this.serviceName = in.readString();
        this.hostAddress = in.readString();
        this.port = in.readInt();
        // PrivetInfo's class loader lets the nested Parcelable be found when unparceling.
        this.privetInfo = in.readParcelable(
                PrivetInfo.class.getClassLoader());
        this.privetCommands = deserializeOrLogError(in.readString(),
                PrivetCommands.class,
                "Could not deserialize command definitions");
        this.privetState = deserializeOrLogError(
                in.readString(),
                PrivetState.class,
                "Could not deserialize device state");
        this.accessToken = deserializeOrLogError(
                in.readString(),
                AccessToken.class,
                "Could not deserialize access token");
        this.certFingerprint = in.readString();
    }


    /**
     * A {@code Parcelable.Creator} for {@code PrivetDevice}s
     */
    public static final Creator<PrivetDevice> CREATOR = new Creator<PrivetDevice>() {
        @Override
        public PrivetDevice createFromParcel(Parcel source) {
            return new PrivetDevice(source);
        }

        @Override
        public PrivetDevice[] newArray(int size) {
            return new PrivetDevice[size];
        }
    };

    /**
     * Creates a new converter on each call. Returns null on GcdSerializationException instead of
     * propagating it.
     */
    private String serializeToJsonOrLogError(
        Object objectToSerialize, String error) {
        String result = null;
        try {
            result = JsonConverter.newJsonConverterInstance()
                    .serialize(objectToSerialize);
        } catch (GcdSerializationException e) {
            Log.e(TAG, Strings.nullToEmpty(error), e);
        }
        return result;
    }

    /**
     * Counterpart of serializeToJsonOrLogError: returns null when deserialization throws
     * GcdSerializationException.
     */
    private <T> T deserializeOrLogError(String json, Class<T> classT, String error) {
        T result = null;
        try {
            result = JsonConverter.newJsonConverterInstance()
                    .deserialize(json, classT);
        } catch (GcdSerializationException e) {
            Log.e(TAG, error, e);
        }
        return result;
    }
}
