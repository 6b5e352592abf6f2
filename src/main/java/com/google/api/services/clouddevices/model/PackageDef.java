package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;

/**
 * Command package definition. Groups commands of the same category (e.g.
 * brightness) into packages.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class PackageDef extends GenericJson {

  @Override
  public PackageDef set(String fieldName, Object value) {
    return (PackageDef) super.set(fieldName, value);
  }

  @Override
  public PackageDef clone() {
    return (PackageDef) super.clone();
  }

}
