// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

/**
 * A device registered with the Cloud Devices API. Members not declared here are kept as unknown
 * keys.
 */
public final class Device extends GenericJson {

  @Key
  private String id;

  @Key
  private String name;

  @Key
  private String displayName;

  @Key
  private String systemName;

  /**
   * Command definitions: package name to command name to definition.
   */
  @Key
  private Map<String, Map<String, PackageDefElement>> commandDefs;

  /**
   * Device state: package name to its state values.
   */
  @Key
  private Map<String, Object> state;

  public String getId() {
    return id;
  }

  public Device setId(String id) {
    this.id = id;
    return this;
  }

  public String getName() {
    return name;
  }

  public Device setName(String name) {
    this.name = name;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Device setDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getSystemName() {
    return systemName;
  }

  public Map<String, Map<String, PackageDefElement>> getCommandDefs() {
    return commandDefs;
  }

  public Map<String, Object> getState() {
    return state;
  }

  @Override
  public Device set(String fieldName, Object value) {
    return (Device) super.set(fieldName, value);
  }
}
