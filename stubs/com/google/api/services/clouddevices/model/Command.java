// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.Map;

/**
 * A command sent to a device through the Cloud Devices API. Its JSON members match those of the
 * library's CommandObject.
 */
public final class Command extends GenericJson {

  @Key
  private String id;

  @Key
  private String deviceId;

  /**
   * Full command name, e.g. "base.reboot".
   */
  @Key
  private String name;

  @Key
  private Map<String, Object> parameters;

  /**
   * One of the values of Constants.CommandState, e.g. "done".
   */
  @Key
  private String state;

  @Key
  private Map<String, Object> results;

  @Key
  private Map<String, Object> error;

  @Key
  private Map<String, Object> progress;

  public String getId() {
    return id;
  }

  public Command setId(String id) {
    this.id = id;
    return this;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public Command setDeviceId(String deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  public String getName() {
    return name;
  }

  public Command setName(String name) {
    this.name = name;
    return this;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public Command setParameters(Map<String, Object> parameters) {
    this.parameters = parameters;
    return this;
  }

  public String getState() {
    return state;
  }

  public Command setState(String state) {
    this.state = state;
    return this;
  }

  public Map<String, Object> getResults() {
    return results;
  }

  public Command setResults(Map<String, Object> results) {
    this.results = results;
    return this;
  }

  public Map<String, Object> getError() {
    return error;
  }

  public Command setError(Map<String, Object> error) {
    this.error = error;
    return this;
  }

  public Map<String, Object> getProgress() {
    return progress;
  }

  public Command setProgress(Map<String, Object> progress) {
    this.progress = progress;
    return this;
  }

  @Override
  public Command set(String fieldName, Object value) {
    return (Command) super.set(fieldName, value);
  }

  @Override
  public Command clone() {
    return (Command) super.clone();
  }
}
