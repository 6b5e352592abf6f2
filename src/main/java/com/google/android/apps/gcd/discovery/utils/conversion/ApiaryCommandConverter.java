package com.google.android.apps.gcd.discovery.utils.conversion;

import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.api.services.clouddevices.model.Command;

/**
 * Converts a cloud API {@link Command} to the library's {@link CommandObject}. A JSON round trip
 * carries over the fields both share (id, name, parameters, state, results, error, progress).
 */
public class ApiaryCommandConverter implements Converter<Command, CommandObject> {

  private final JsonConverter jsonConverter = JsonConverter.newJsonConverterInstance();

  @Override
  public CommandObject convert(Command in) throws GcdDiscoveryException {
    return jsonConverter.deserialize(jsonConverter.serialize(in), CommandObject.class);
  }
}
