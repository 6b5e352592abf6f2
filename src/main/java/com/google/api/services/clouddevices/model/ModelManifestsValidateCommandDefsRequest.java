package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

/**
 * Model manifests Validate Command Defs request.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class ModelManifestsValidateCommandDefsRequest extends GenericJson {

  /**
   * Command Definitions to validate.
   */
  @Key
  private Map<String, Map<String, PackageDefElement>> commandDefs;

  /**
   * Command Definitions to validate.
   * @return value or {@code null} for none
   */
  public Map<String, Map<String, PackageDefElement>> getCommandDefs() {
    // Returns the nested map as held. A null value means no commandDefs member is written when the
    // request is serialized.
    return commandDefs;
  }

  /**
   * Command Definitions to validate.
   * @param commandDefs commandDefs or {@code null} for none
   */
  public ModelManifestsValidateCommandDefsRequest setCommandDefs(Map<String, Map<String, PackageDefElement>> commandDefs) {
    // Returns this so setters can be chained, e.g. new
    // ModelManifestsValidateCommandDefsRequest().setCommandDefs(defs).
    this.commandDefs = commandDefs;
    return this;
  }

  @Override
  public ModelManifestsValidateCommandDefsRequest set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class.
    return (ModelManifestsValidateCommandDefsRequest) super.set(fieldName, value);
  }

  @Override
  public ModelManifestsValidateCommandDefsRequest clone() {
    return (ModelManifestsValidateCommandDefsRequest) super.clone();
  }

}
