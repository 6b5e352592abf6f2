// Stand-in for a model class of the Cloud Devices API client library
// (google-api-services-clouddevices), not the real library.
package com.google.api.services.clouddevices.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Response of listing the commands of a device.
 */
public final class CommandsListResponse extends GenericJson {

  /**
   * Null when the response had no "commands" member.
   */
  @Key
  private List<Command> commands;

  public List<Command> getCommands() {
    return commands;
  }

  @Override
  public CommandsListResponse set(String fieldName, Object value) {
    return (CommandsListResponse) super.set(fieldName, value);
  }
}
