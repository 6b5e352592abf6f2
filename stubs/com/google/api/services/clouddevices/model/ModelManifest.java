// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;

/**
 * A device model manifest. No member is read, so all are kept as unknown keys.
 */
public final class ModelManifest extends GenericJson {
}
