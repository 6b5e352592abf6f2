// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Response of listing the devices of the user.
 */
public final class DevicesListResponse extends GenericJson {

  /**
   * Null when the response had no "devices" member.
   */
  @Key
  private List<Device> devices;

  public List<Device> getDevices() {
    return devices;
  }

  @Override
  public DevicesListResponse set(String fieldName, Object value) {
    return (DevicesListResponse) super.set(fieldName, value);
  }
}
