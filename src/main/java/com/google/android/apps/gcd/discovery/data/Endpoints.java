/*
 * Holds the four port numbers of a locally found device. They are read from JSON through the @Key
 * names and passed between Android components as a Parcelable of four ints. A field that is never
 * set stays 0, Java's default for int, and that 0 is written and read back unchanged.
 */
package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * An object representing the ports available on a locally discovered device.
 */
public class Endpoints implements Parcelable {

  @Key("httpPort")
  private int httpPort;

  @Key("httpUpdatesPort")
  private int httpUpdatesPort;

  @Key("httpsPort")
  private int httpsPort;

  @Key("httpsUpdatesPort")
  private int httpsUpdatesPort;

  public Endpoints() {}

  public int getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(int httpPort) {
    this.httpPort = httpPort;
  }

  public int getHttpUpdatesPort() {
    return httpUpdatesPort;
  }

  public void setHttpUpdatesPort(int httpUpdatesPort) {
    this.httpUpdatesPort = httpUpdatesPort;
  }

  public int getHttpsPort() {
    return httpsPort;
  }

  public void setHttpsPort(int httpsPort) {
    this.httpsPort = httpsPort;
  }

  public int getHttpsUpdatesPort() {
    return httpsUpdatesPort;
  }

  public void setHttpsUpdatesPort(int httpsUpdatesPort) {
    this.httpsUpdatesPort = httpsUpdatesPort;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The ports are written in the order http, httpUpdates, https, httpsUpdates, and
    // readFromParcel must read them in the same order. A parcel carries only the ints and no
    // names, so swapping two lines on one side alone would swap those ports.
    out.writeInt(this.httpPort);
    out.writeInt(this.httpUpdatesPort);
    out.writeInt(this.httpsPort);
    out.writeInt(this.httpsUpdatesPort);
  }

  private Endpoints(Parcel in) {
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    this.httpPort = in.readInt();
    this.httpUpdatesPort = in.readInt();
    this.httpsPort = in.readInt();
    this.httpsUpdatesPort = in.readInt();
  }

  public static final Parcelable.Creator<Endpoints> CREATOR =
      new Parcelable.Creator<Endpoints>() {
    public Endpoints createFromParcel(Parcel in) {
      return new Endpoints(in);
    }

    public Endpoints[] newArray(int size) {
      return new Endpoints[size];
    }
  };
}
