// Stand-in for the Cloud Devices API client library (google-api-services-clouddevices), not the
// real library. Only the resources and calls the discovery library makes are here.
package com.google.api.services.clouddevices;

import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.clouddevices.model.AclEntry;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.CommandsListResponse;
import com.google.api.services.clouddevices.model.DevicesListResponse;
import com.google.api.services.clouddevices.model.RegistrationTicket;

import java.io.IOException;

/**
 * Client of the Cloud Devices REST API. Each resource method builds a request; call
 * {@code execute()} on it to send it.
 */
public class CloudDevices extends AbstractGoogleJsonClient {

  public static final String DEFAULT_ROOT_URL = "https://www.googleapis.com/";
  public static final String DEFAULT_SERVICE_PATH = "clouddevices/v1/";

  CloudDevices(Builder builder) {
    super(builder);
  }

  /**
   * Applies the client's request initializer (e.g. one adding an API key) to a new request.
   */
  private <R extends CloudDevicesRequest<?>> R init(R request) throws IOException {
    initialize(request);
    return request;
  }

  public Devices devices() {
    return new Devices();
  }

  public RegistrationTickets registrationTickets() {
    return new RegistrationTickets();
  }

  public Commands commands() {
    return new Commands();
  }

  public AclEntries aclEntries() {
    return new AclEntries();
  }

  /**
   * The "devices" resource.
   */
  public class Devices {
    /**
     * GET devices: the devices of the authorised user.
     */
    public CloudDevicesRequest<DevicesListResponse> list() throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "GET", "devices", null,
          DevicesListResponse.class));
    }
  }

  /**
   * The "registrationTickets" resource.
   */
  public class RegistrationTickets {
    /**
     * POST registrationTickets: creates a ticket for registering a device.
     */
    public CloudDevicesRequest<RegistrationTicket> insert(RegistrationTicket content)
        throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "POST", "registrationTickets",
          content, RegistrationTicket.class));
    }
  }

  /**
   * The "commands" resource.
   */
  public class Commands {
    /**
     * GET commands?deviceId=..: the commands of a device.
     */
    public List list(String deviceId) throws IOException {
      return init(new List(deviceId));
    }

    /**
     * POST commands: sends a command to the device named in it.
     */
    public CloudDevicesRequest<Command> insert(Command content) throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "POST", "commands", content,
          Command.class));
    }

    /**
     * GET commands/{commandId}.
     */
    public CloudDevicesRequest<Command> get(String commandId) throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "GET", "commands/{commandId}", null,
          Command.class).set("commandId", commandId));
    }

    /**
     * POST commands/{commandId}/cancel.
     */
    public CloudDevicesRequest<Command> cancel(String commandId) throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "POST",
          "commands/{commandId}/cancel", null, Command.class).set("commandId", commandId));
    }

    /**
     * Lists the commands of a device, optionally filtered by user and state.
     */
    public class List extends CloudDevicesRequest<CommandsListResponse> {
      @Key
      private String deviceId;

      @Key
      private String byUser;

      @Key
      private String state;

      List(String deviceId) {
        super(CloudDevices.this, "GET", "commands", null, CommandsListResponse.class);
        this.deviceId = deviceId;
      }

      /**
       * @param byUser "me" or "all"
       */
      public List setByUser(String byUser) {
        this.byUser = byUser;
        return this;
      }

      public List setState(String state) {
        this.state = state;
        return this;
      }
    }
  }

  /**
   * The "aclEntries" resource of a device.
   */
  public class AclEntries {
    /**
     * POST devices/{deviceId}/aclEntries: grants a role on a device.
     */
    public CloudDevicesRequest<AclEntry> insert(String deviceId, AclEntry content)
        throws IOException {
      return init(new CloudDevicesRequest<>(CloudDevices.this, "POST",
          "devices/{deviceId}/aclEntries", content, AclEntry.class).set("deviceId", deviceId));
    }
  }

  /**
   * Builds a {@link CloudDevices} client for the default root URL and service path.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * @param httpRequestInitializer e.g. a credential that authorises each request, or null
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      super(transport, jsonFactory, DEFAULT_ROOT_URL, DEFAULT_SERVICE_PATH,
          httpRequestInitializer, false);
    }

    @Override
    public CloudDevices build() {
      return new CloudDevices(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
