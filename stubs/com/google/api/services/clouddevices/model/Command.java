// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * A command sent to a device through the Cloud Devices API. Its other JSON members (name,
 * parameters, state, results, ...) match those of the library's CommandObject and are kept as
 * unknown keys.
 */
public final class Command extends GenericJson {

  @Key
  private String id;

  @Key
  private String deviceId;

  public String getId() {
    return id;
  }

  public Command setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  @Override
  public Command set(String fieldName, Object value) {
    return (Command) super.set(fieldName, value);
  }
}
