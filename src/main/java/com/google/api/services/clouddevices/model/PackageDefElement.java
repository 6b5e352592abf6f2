package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

/**
 * Package element of an element collection
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class PackageDefElement extends GenericJson {

  /**
   * Package display name.
   */
  @Key
  private String displayName;

  /**
   * PackageDef kind.
   */
  @Key
  private String kind;

  /**
   * Package command dictionary of <ID, command defs>. Each command id has a dictionary parameters.
   */
  @Key
  private Map<String, Map<String, Object>> parameters;

  /**
   * Package display name.
   * @return value or {@code null} for none
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Package display name.
   * @param displayName displayName or {@code null} for none
   */
  public PackageDefElement setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  /**
   * PackageDef kind.
   * @return value or {@code null} for none
   */
  public String getKind() {
    // Returns null when the parsed element had no "kind" member.
    return kind;
  }

  /**
   * PackageDef kind.
   * @param kind kind or {@code null} for none
   */
  public PackageDefElement setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * Package command dictionary of <ID, command defs>. Each command id has a dictionary parameters.
   * @return value or {@code null} for none
   */
  public Map<String, Map<String, Object>> getParameters() {
    // Outer keys are command IDs. Each inner map holds that command's parameters as untyped
    // Objects, so check the type of a value before casting it.
    return parameters;
  }

  /**
   * Package command dictionary of <ID, command defs>. Each command id has a dictionary parameters.
   * @param parameters parameters or {@code null} for none
   */
  public PackageDefElement setParameters(Map<String, Map<String, Object>> parameters) {
    // Stores the caller's map itself, not a copy. Later edits to it show up on serialization.
    this.parameters = parameters;
    return this;
  }

  @Override
  public PackageDefElement set(String fieldName, Object value) {
    // Narrows the return type of GenericJson.set so chained calls keep this class.
    return (PackageDefElement) super.set(fieldName, value);
  }

  @Override
  public PackageDefElement clone() {
    return (PackageDefElement) super.clone();
  }

}
