package com.google.android.apps.gcd.discovery.utils.conversion;

import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.CommandsListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the commands out of a cloud API {@link CommandsListResponse}. The API leaves out an
 * empty list, which gives an empty list here.
 */
public class ApiaryCommandListToListOfCommandsConverter
    implements Converter<CommandsListResponse, List<Command>> {

  @Override
  public List<Command> convert(CommandsListResponse in) throws GcdDiscoveryException {
    return in.getCommands() != null ? in.getCommands() : new ArrayList<Command>();
  }
}
