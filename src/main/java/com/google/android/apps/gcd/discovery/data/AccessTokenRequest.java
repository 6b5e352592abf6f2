/*
 * Carries the three fields of an access token request in two forms. The @Key annotations name the
 * JSON fields for the API client, and the Parcelable methods copy the same three strings across
 * Android parcels. The no-arg constructor leaves every field null until the setters fill it.
 */
package com.google.android.apps.gcd.discovery.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.util.Key;

/**
 * A request object for getting an access token.
 */
public class AccessTokenRequest implements Parcelable {
  @Key("authCode")
  private String authCode;
  /**
   * Serialized under the JSON key mode, not authenticationMode.
   */
  @Key("mode")
  private String authenticationMode;
  @Key("requestedScope")
  private String requestedScope;

  public AccessTokenRequest() {}

  public String getAuthCode() {
    return authCode;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public String getAuthenticationMode() {
    return authenticationMode;
  }

  public void setAuthenticationMode(String authenticationMode) {
    this.authenticationMode = authenticationMode;
  }

  public String getRequestedScope() {
    return requestedScope;
  }

  public void setRequestedScope(String requestedScope) {
    this.requestedScope = requestedScope;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Write order is authCode, mode, scope. readFromParcel reads in exactly this order, so
    // reordering one side alone swaps values between fields. Null strings survive the round trip.
    out.writeString(authCode);
    out.writeString(authenticationMode);
    out.writeString(requestedScope);
  }

  private AccessTokenRequest(Parcel in) {
    readFromParcel(in);
  }

  private void readFromParcel(Parcel in) {
    authCode = in.readString();
    authenticationMode = in.readString();
    requestedScope = in.readString();
  }

  public static final Parcelable.Creator<AccessTokenRequest> CREATOR =
      new Parcelable.Creator<AccessTokenRequest>() {
    public AccessTokenRequest createFromParcel(Parcel in) {
      return new AccessTokenRequest(in);
    }

    public AccessTokenRequest[] newArray(int size) {
      return new AccessTokenRequest[size];
    }
  };
}
