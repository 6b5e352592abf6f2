/*
 * Wraps up to three views of one device: the cloud Device, a PrivetDevice and a WifiPrivetDevice,
 * any of which may be null. getName picks a display name from whichever views are present. When
 * the object is parceled, the Device travels as a JSON string and the other two as nested
 * parcelables, and readFromParcel reverses the same steps in order.
 */
package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.api.services.clouddevices.model.Device;
import com.google.common.base.Strings;

/**
 * In its current state the class may contain either a {@link Device}, a {@link
 * PrivetDevice} or a {@link WifiPrivetDevice}, or all of them at once.
 */
public class GoogleConnectedDevice implements Parcelable {
  public final static String TAG = GoogleConnectedDevice.class.getName();

  private PrivetDevice privetDevice;
  private WifiPrivetDevice wifiPrivetDevice;
  private Device gcdDevice;

  public GoogleConnectedDevice() {}

  public String getName() {
    // Priority is gcdDevice, then the privet info name or else the privet service name, then the
    // Wi-Fi name, else null. The first object present decides even if its name is null: with both
    // gcdDevice and privetDevice set, gcdDevice.getName() is returned as is.
    return gcdDevice != null ? gcdDevice.getName()
        : privetDevice != null
            ? (privetDevice.getPrivetInfo() !=  null
                ? privetDevice.getPrivetInfo().getName()
                : privetDevice.getServiceName())
            : wifiPrivetDevice != null ? wifiPrivetDevice.getName() : null;
  }

  public boolean hasGcdDevice() {
    return gcdDevice != null;
  }

  public Device getGcdDevice() {
    return gcdDevice;
  }

  public void setGcdDevice(Device gcdDevice) {
    this.gcdDevice = gcdDevice;
  }

  public boolean hasPrivetDevice() {
    return privetDevice != null;
  }

  public PrivetDevice getPrivetDevice() {
    return privetDevice;
  }

  public void setPrivetDevice(PrivetDevice privetDevice) {
    this.privetDevice = privetDevice;
  }

  public boolean hasWifiPrivetDevice() {
    return wifiPrivetDevice != null;
  }

  public WifiPrivetDevice getWifiPrivetDevice() {
    return wifiPrivetDevice;
  }

  public void setWifiPrivetDevice(WifiPrivetDevice wifiScanResult) {
    this.wifiPrivetDevice = wifiScanResult;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    String gcdDeviceJson = null;
    if (this.gcdDevice != null) {
      try {
        gcdDeviceJson = JsonConverter.newJsonConverterInstance().serialize(this.gcdDevice);
      } catch (GcdSerializationException e) {
        // A failed serialization leaves gcdDeviceJson null, which is still written so the parcel
        // layout stays fixed. The receiver then gets no gcdDevice but still gets the other two
        // objects.
        Log.e(TAG, "Could not serialize GCD Device into JSON. Device will be lost");
      }
    }
    out.writeString(gcdDeviceJson);
    out.writeParcelable(this.privetDevice, flags);
    out.writeParcelable(this.wifiPrivetDevice, flags);
  }

  private GoogleConnectedDevice(Parcel in) {
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    String gcdDeviceJson = in.readString();
    // A null or empty string both mean there is no cloud device. The string has already been
    // consumed here, so a deserialization failure still leaves the parcel positioned at the privet
    // object.
    if (!Strings.isNullOrEmpty(gcdDeviceJson)) {
      try {
        this.gcdDevice =
            JsonConverter.newJsonConverterInstance().deserialize(gcdDeviceJson, Device.class);
      } catch (GcdSerializationException e) {
        Log.e(TAG, "Could not deserialize GCD Device from JSON.");
      }
    }
    // Each object is read with its own class's loader so the parcel can rebuild the concrete type.
    // Null entries written by writeParcelable come back null.
    this.privetDevice = in.readParcelable(PrivetDevice.class.getClassLoader());
    this.wifiPrivetDevice = in.readParcelable(WifiPrivetDevice.class.getClassLoader());
  }

  public static final Parcelable.Creator<GoogleConnectedDevice> CREATOR =
      new Parcelable.Creator<GoogleConnectedDevice>() {
        public GoogleConnectedDevice createFromParcel(Parcel in) {
          return new GoogleConnectedDevice(in);
        }

        public GoogleConnectedDevice[] newArray(int size) {
          return new GoogleConnectedDevice[size];
        }
      };
}
