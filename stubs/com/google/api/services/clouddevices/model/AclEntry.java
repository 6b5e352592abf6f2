// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Access of one user to a device.
 */
public final class AclEntry extends GenericJson {

  /**
   * One of the values of AclRole, e.g. "viewer".
   */
  @Key
  private String role;

  /**
   * The user the role is granted to, e.g. an email address.
   */
  @Key
  private String scopeId;

  public String getRole() {
    return role;
  }

  public AclEntry setRole(String role) {
    this.role = role;
    return this;
  }

  public String getScopeId() {
    return scopeId;
  }

  public AclEntry setScopeId(String scopeId) {
    this.scopeId = scopeId;
    return this;
  }

  @Override
  public AclEntry set(String fieldName, Object value) {
    return (AclEntry) super.set(fieldName, value);
  }

  @Override
  public AclEntry clone() {
    return (AclEntry) super.clone();
  }
}
