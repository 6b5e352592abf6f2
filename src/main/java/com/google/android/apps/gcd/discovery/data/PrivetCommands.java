package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Command definitions response model of the /privet/v3/commands call.
 */
public class PrivetCommands {
    /**
     * Not Parcelable. PrivetDevice carries this object across a Parcel as a JSON string instead.
     */
    @Key("commands")
    private CommandDefinitions commands;

    /**
     * The public no-argument constructor lets the JSON parser create instances.
     */
    public PrivetCommands() {
    }

    /**
     * Returns the command definitions.
     * @return the command definitions.
     */
    public CommandDefinitions getCommands() {
        return commands;
    }
}
