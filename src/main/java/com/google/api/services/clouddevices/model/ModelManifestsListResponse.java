package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Cloud Device model manifests list response.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class ModelManifestsListResponse extends GenericJson {

  /**
   * The value under which the API identifies the type of this resource.
   */
  @Key
  private String kind;

  /**
   * All model manifests associated with a given developer account.
   */
  @Key
  private List<ModelManifest> modelManifests;
  static {
    // keeps ModelManifest referenced from this class
    Data.nullOf(ModelManifest.class);
  }

  /**
   * The value under which the API identifies the type of this resource.
   * @return value or {@code null} for none
   */
  public String getKind() {
    // Returns null when the parsed response had no "kind" member.
    return kind;
  }

  /**
   * The value under which the API identifies the type of this resource.
   * @param kind kind or {@code null} for none
   */
  public ModelManifestsListResponse setKind(String kind) {
    this.kind = kind;
    return this;
  }

  /**
   * All model manifests associated with a given developer account.
   * @return value or {@code null} for none
   */
  public List<ModelManifest> getModelManifests() {
    // Returns the held list itself, not a copy. It is null when the response had no modelManifests
    // member, so check before iterating.
    return modelManifests;
  }

  /**
   * All model manifests associated with a given developer account.
   * @param modelManifests modelManifests or {@code null} for none
   */
  public ModelManifestsListResponse setModelManifests(List<ModelManifest> modelManifests) {
    // Stores the caller's list itself. Later changes to that list appear when this object is
    // serialized.
    this.modelManifests = modelManifests;
    return this;
  }

  /**
   * Narrows the return type of GenericJson.set so chained calls keep this class.
   */
  @Override
  public ModelManifestsListResponse set(String fieldName, Object value) {
    return (ModelManifestsListResponse) super.set(fieldName, value);
  }

  @Override
  public ModelManifestsListResponse clone() {
    return (ModelManifestsListResponse) super.clone();
  }

}
