/*
 * Describes a device's authentication modes, pairing modes and crypto names as three string lists.
 * They are bound to the JSON keys mode, pairing and crypto and copied across Android parcels. The
 * no-arg constructor starts all three lists empty rather than null.
 */
package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * An object representing the device authentication/pairing information.
 */
public class PrivetAuthentication implements Parcelable {

  public static final String P224_SPAKE2_CRYPTO = "p224_spake2";

  @Key("mode")
  private List<String> authenticationMode;

  @Key("pairing")
  private List<String> pairingMode;

  @Key("crypto")
  private List<String> crypto;

  public PrivetAuthentication() {
    this.authenticationMode = new ArrayList<>();
    this.pairingMode = new ArrayList<>();
    this.crypto = new ArrayList<>();
  }

  public List<String> getAuthenticationMode() {
    return authenticationMode;
  }

  public void setAuthenticationMode(List<String> authenticationMode) {
    // A null argument is replaced by a new empty list, so getAuthenticationMode keeps returning a
    // non-null list. setPairingMode does the same, while setCrypto stores its argument as given,
    // null included.
    this.authenticationMode = authenticationMode != null ? authenticationMode : new ArrayList<>();
  }

  public List<String> getPairingMode() {
    return pairingMode;
  }

  public void setPairingMode(List<String> pairingMode) {
    this.pairingMode = pairingMode != null ? pairingMode : new ArrayList<>();
  }

  public List<String> getCrypto() {
    return crypto;
  }

  public void setCrypto(List<String> crypto) {
    this.crypto = crypto;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeStringList(this.authenticationMode);
    out.writeStringList(this.pairingMode);
    out.writeStringList(this.crypto);
  }

  private PrivetAuthentication(Parcel in) {
    // this() must run first because readStringList fills the lists already held in the fields.
    // Without the empty lists created there, the fields would be null when readFromParcel runs.
    this();
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    in.readStringList(this.authenticationMode);
    in.readStringList(this.pairingMode);
    in.readStringList(this.crypto);
  }

  public static final Parcelable.Creator<PrivetAuthentication> CREATOR =
      new Parcelable.Creator<PrivetAuthentication>() {
        public PrivetAuthentication createFromParcel(Parcel in) {
          return new PrivetAuthentication(in);
        }

        public PrivetAuthentication[] newArray(int size) {
          return new PrivetAuthentication[size];
        }
      };
}
