// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;

/**
 * Response of listing the devices of the user. No member is read, so all are kept as unknown
 * keys.
 */
public final class DevicesListResponse extends GenericJson {

  @Override
  public DevicesListResponse set(String fieldName, Object value) {
    return (DevicesListResponse) super.set(fieldName, value);
  }

  @Override
  public DevicesListResponse clone() {
    return (DevicesListResponse) super.clone();
  }
}
