package com.google.android.apps.gcd.discovery.data;

import com.google.api.services.clouddevices.model.PackageDefElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder class for command definitions, since Java lacks type aliases.
 */
@SuppressWarnings("serial")
public class CommandDefinitions extends HashMap<String, Map<String, PackageDefElement>> {

  public CommandDefinitions() {}

  /**
   * Copies the entries shallowly. The inner maps are shared with the source map, not duplicated.
   */
  public CommandDefinitions(Map<? extends String, ? extends Map<String, PackageDefElement>> map) {
    super(map);
  }
}
