package com.google.android.apps.gcd.discovery.net.data;

/**
 * A collection of constants used throughout the API.
 */
public class Constants {
  /** Names of the parameters. */
  public static class Parameters {
    public static final String CLIENT = "client";
    public static final String ANDROID_API = "Android-Api";
  }

  /** String values for the parameters. */
  public static class ParameterValues {
    public static final String CLIENT_ANDROID = "android";
  }

  /**
   * A special client ID value that makes the OAuth token's account act as
   * its own client.
   */
  public static final String OAUTH_CLIENT_ID_ME = "me";

  /** Enumeration of the basic supported request types in the system. */
  public enum RequestType { GET, POST }

  /** Enumeration of the Privet APIs supported by the system. */
  public enum PrivetApi {
    /**
     * INFO is the only GET. Every other API defaults to POST through the one-argument constructor.
     */
    INFO("info", RequestType.GET),
    AUTH("v3/auth"),
    /**
     * This name has no "v3/" prefix, so its full name is "/privet/register".
     */
    V1_REGISTER("register"),
    COMMANDS("v3/commands"),
    COMMANDS_EXECUTE("v3/commands/execute"),
    COMMANDS_STATUS("v3/commands/status"),
    COMMANDS_CANCEL("v3/commands/cancel"),
    PAIRING_START("v3/pairing/start"),
    PAIRING_CONFIRM("v3/pairing/confirm"),
    SETUP_START("v3/setup/start"),
    SETUP_STATUS("v3/setup/status"),
    STATE("v3/state");

    public static final String PRIVET_PROTOCOL_NAME = "privet";

    private final String name;
    private final RequestType requestType;

    PrivetApi(String name) {
      this(name, RequestType.POST);
    }

    PrivetApi(String name, RequestType requestType) {
      this.name = name;
      this.requestType = requestType;
    }

    public String getName() {
      return name;
    }

    public RequestType getRequestType() {
      return requestType;
    }

    /**
     * For example, COMMANDS_EXECUTE gives "/privet/v3/commands/execute".
     */
    public String getFullName() {
      return "/" + PRIVET_PROTOCOL_NAME + "/" + name;
    }
  }
}
