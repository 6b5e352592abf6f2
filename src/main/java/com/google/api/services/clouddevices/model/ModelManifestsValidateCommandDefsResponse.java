package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model manifests Validate Command Defs response.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the Google Cloud Device Manager API.
 * </p>
 *
 */
public final class ModelManifestsValidateCommandDefsResponse extends GenericJson {

  /**
   * List of validation error messages.
   */
  @Key
  private List<String> errors;

  /**
   * List of validation error messages.
   * @return value or {@code null} for none
   */
  public List<String> getErrors() {
    // A null value means the response carried no errors member, which is not the same as an empty
    // list.
    return errors;
  }

  /**
   * List of validation error messages.
   * @param errors errors or {@code null} for none
   */
  public ModelManifestsValidateCommandDefsResponse setErrors(List<String> errors) {
    // Returns this so setters can be chained.
    this.errors = errors;
    return this;
  }

  @Override
  public ModelManifestsValidateCommandDefsResponse set(String fieldName, Object value) {
    // Narrows the return type so chained calls keep this class.
    return (ModelManifestsValidateCommandDefsResponse) super.set(fieldName, value);
  }

  @Override
  public ModelManifestsValidateCommandDefsResponse clone() {
    return (ModelManifestsValidateCommandDefsResponse) super.clone();
  }

}
