package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * A representation of RegistrationTicket persisted by the Cloud Device Manager.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class RegistrationTicket extends GenericJson {

  /**
   * The time when this registration ticket was created.
   */
  @JsonString
  @Key
  private Long creationTimeMs;

  /**
   * A draft resource that will be accepted on claim operation.
   */
  @Key
  private Device deviceDraft;

  /**
   * A device id. Will be set if the device registration is finalized.
   */
  @Key
  private String deviceId;

  /** 
   * The time this registration ticket expires.
   */
  @JsonString
  @Key
  private Long expirationTimeMs;

  /**
   * RegistrationTicket unique id.
   */
  @Key
  private String id;

  /**
   * The value under which the API identifies the type of this resource.
   */
  @Key
  private String kind;

  /**
   * Client id of the application that created this ticket.
   */
  @Key
  private String oauthClientId;

  /**
   * Authorization code for the device robot account.
   */
  @Key
  private String robotAccountAuthorizationCode;

  /**
   * Email address of the device robot account.
   */
  @Key
  private String robotAccountEmail;

  /**
   * Email address of the owner.
   */
  @Key
  private String userEmail;

  /**
   * The time when this registration ticket was created.
   * @return value or {@code null} for none
   */
  public Long getCreationTimeMs() {
    // The value is in milliseconds. Because of @JsonString it travels as a JSON string, e.g. 1500
    // is written as "1500", which keeps 64-bit values exact where JSON numbers may be read as
    // doubles.
    return creationTimeMs;
  }

  /**
   * The time when this registration ticket was created.
   * @param creationTimeMs creationTimeMs or {@code null} for none
   */
  public RegistrationTicket setCreationTimeMs(Long creationTimeMs) {
    // Passing null leaves the member out of the serialized JSON.
    this.creationTimeMs = creationTimeMs;
    return this;
  }

  /**
   * A draft resource that will be accepted on claim operation.
   * @return value or {@code null} for none
   */
  public Device getDeviceDraft() {
    // Returns the held Device itself, so edits to it change this ticket's draft too.
    return deviceDraft;
  }

  /**
   * A draft resource that will be accepted on claim operation.
   * @param deviceDraft deviceDraft or {@code null} for none
   */
  public RegistrationTicket setDeviceDraft(Device deviceDraft) {
    // Stores the caller's Device itself, not a copy.
    this.deviceDraft = deviceDraft;
    return this;
  }

  /**
   * A device id. Will be set if the device registration is finalized.
   * @return value or {@code null} for none
   */
  public String getDeviceId() {
    return deviceId;
  }

  /**
   * A device id. Will be set if the device registration is finalized.
   * @param deviceId deviceId or {@code null} for none
   */
  public RegistrationTicket setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  /** 
   * The time this registration ticket expires.
   * @return value or {@code null} for none
   */
  public Long getExpirationTimeMs() {
    // Uses the same string encoding as creationTimeMs. Both are millisecond values, so the ticket
    // lifetime is their difference, e.g. 5000 - 2000 = 3000 ms.
    return expirationTimeMs;
  }

  /** 
   * The time this registration ticket expires.
   * @param expirationTimeMs expirationTimeMs or {@code null} for none
   */
  public RegistrationTicket setExpirationTimeMs(Long expirationTimeMs) {
    // Passing null leaves the member out of the serialized JSON.
    this.expirationTimeMs = expirationTimeMs;
    return this;
  }

  /**
   * RegistrationTicket unique id.
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * RegistrationTicket unique id.
   * @param id id or {@code null} for none
   */
  public RegistrationTicket setId(String id) {
    // Returns this so setters can be chained.
    this.id = id;
    return this;
  }

  /**
   * The value under which the API identifies the type of this resource.
   * @return value or {@code null} for none
   */
  public String getKind() {
    return kind;
  }

  /**
   * The value under which the API identifies the type of this resource.
   * @param kind kind or {@code null} for none
   */
  public RegistrationTicket setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * Client id of the application that created this ticket.
   * @return value or {@code null} for none
   */
  public String getOauthClientId() {
    return oauthClientId;
  }

  /**
   * Client id of the application that created this ticket.
   * @param oauthClientId oauthClientId or {@code null} for none
   */
  public RegistrationTicket setOauthClientId(String oauthClientId) {
    this.oauthClientId = oauthClientId;
    return this;
  }

  /**
   * Authorization code for the device robot account.
   * @return value or {@code null} for none
   */
  public String getRobotAccountAuthorizationCode() {
    return robotAccountAuthorizationCode;
  }

  /**
   * Authorization code for the device robot account.
   * @param robotAccountAuthorizationCode robotAccountAuthorizationCode or {@code null} for none
   */
  public RegistrationTicket setRobotAccountAuthorizationCode(String robotAccountAuthorizationCode) {
    this.robotAccountAuthorizationCode = robotAccountAuthorizationCode;
    return this;
  }

  /**
   * Email address of the device robot account.
   * @return value or {@code null} for none
   */
  public String getRobotAccountEmail() {
    return robotAccountEmail;
  }

  /**
   * Email address of the device robot account.
   * @param robotAccountEmail robotAccountEmail or {@code null} for none
   */
  public RegistrationTicket setRobotAccountEmail(String robotAccountEmail) {
    this.robotAccountEmail = robotAccountEmail;
    return this;
  }

  /**
   * Email address of the owner.
   * @return value or {@code null} for none
   */
  public String getUserEmail() {
    return userEmail;
  }

  /**
   * Email address of the owner.
   * @param userEmail userEmail or {@code null} for none
   */
  public RegistrationTicket setUserEmail(String userEmail) {
    this.userEmail = userEmail;
    return this;
  }

  /**
   * Narrows the return type so chained calls keep this class.
   */
  @Override
  public RegistrationTicket set(String fieldName, Object value) {
    return (RegistrationTicket) super.set(fieldName, value);
  }

  /**
   * The cast holds because GenericJson.clone keeps the runtime class of this object.
   */
  @Override
  public RegistrationTicket clone() {
    return (RegistrationTicket) super.clone();
  }

}
