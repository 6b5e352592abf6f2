// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;

/**
 * Access of one user to a device. No member is read or set, so all are kept as unknown keys.
 */
public final class AclEntry extends GenericJson {
}
