// Stand-in for the request base class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * A Cloud Devices REST request whose JSON response is parsed into {@code T}.
 *
 * @param <T> type of the response
 */
public class CloudDevicesRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client      client the request belongs to
   * @param method      HTTP method, e.g. "GET"
   * @param uriTemplate path relative to the service path, e.g. "commands/{commandId}"
   * @param content     JSON body, or null
   * @param responseClass class of the parsed response
   */
  public CloudDevicesRequest(CloudDevices client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public CloudDevicesRequest<T> set(String fieldName, Object value) {
    return (CloudDevicesRequest<T>) super.set(fieldName, value);
  }
}
