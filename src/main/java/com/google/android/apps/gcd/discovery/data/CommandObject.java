/*
 * Holds one device command as JSON fields mapped by @Key. Its setters return the object itself so
 * a command can be built in one chain, e.g. new CommandObject().setName(n).setParameters(p).
 */
package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

import java.io.InputStream;
import java.util.Map;

public class CommandObject {

  @Key("name")
  private String name;

  /**
   * Parameters, results, error and progress are untyped maps, so callers must cast each value they
   * read.
   */
  @Key("parameters")
  private Map<String, Object> parameters;

  /**
   * The JSON key is state, while the Java field and accessors use the name commandState.
   */
  @Key("state")
  private String commandState;

  @Key("id")
  private String id;

  @Key("results")
  private Map<String, Object> results;

  @Key("error")
  private Map<String, Object> error;

  @Key("progress")
  private Map<String, Object> progress;

  @Key("attachment")
  private InputStream attachment;

  public String getName() {
    return name;
  }

  public CommandObject setName(String name) {
    this.name = name;
    return this;
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  public CommandObject setParameters(Map<String, Object> parameters) {
    this.parameters = parameters;
    return this;
  }

  public String getCommandState() {
    return commandState;
  }

  public CommandObject setCommandState(String commandState) {
    this.commandState = commandState;
    return this;
  }

  public String getId() {
    return id;
  }

  public CommandObject setId(String id) {
    this.id = id;
    return this;
  }

  public Map<String, Object> getResults() {
    return results;
  }

  public CommandObject setResults(Map<String, Object> results) {
    this.results = results;
    return this;
  }

  public Map<String, Object> getError() {
    return error;
  }

  public CommandObject setError(Map<String, Object> error) {
    this.error = error;
    return this;
  }

  public Map<String, Object> getProgress() {
    return progress;
  }

  public CommandObject setProgress(Map<String, Object> progress) {
    this.progress = progress;
    return this;
  }

  public InputStream getAttachment() {
    return attachment;
  }

  /**
   * Unlike every other setter this returns void, so it must come last in a chain or stand alone.
   */
  public void setAttachment(InputStream attachment) {
    this.attachment = attachment;
  }
}
