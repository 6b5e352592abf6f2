// Stand-in for the Cloud Devices service (the REST server behind the CloudDevices client), not
// the real service: an in-memory server on loopback (127.0.0.4, an ephemeral port) for runs on
// this machine. It keeps users, registration tickets, devices with their owners and commands, and
// answers each call from that state in the JSON of the model classes.
package com.google.api.services.clouddevices;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.CommandsListResponse;
import com.google.api.services.clouddevices.model.Device;
import com.google.api.services.clouddevices.model.DevicesListResponse;
import com.google.api.services.clouddevices.model.RegistrationTicket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The calls of {@link CloudDevices} under "clouddevices/v1/": devices list, registrationTickets
 * insert and commands insert / get / cancel / list (by device, user and state). A request is made
 * by the user whose token it carries as "Authorization: Bearer"; a user sees the devices it owns.
 * The device side of a registration and of a
 * command, and the removal of a device, are Java calls.
 */
public class CloudDevicesService {
  public static final String ADDRESS = "127.0.0.4";
  private static final String PATH = "/" + CloudDevices.DEFAULT_SERVICE_PATH;

  private final JsonFactory json = GsonFactory.getDefaultInstance();
  private final HttpServer server;
  private final Map<String, String> usersByToken = new HashMap<>();
  private final Map<String, RegistrationTicket> tickets = new HashMap<>();
  private final Map<String, Device> devices = new LinkedHashMap<>();
  private final Map<String, String> owners = new HashMap<>();
  private final Map<String, Command> commands = new LinkedHashMap<>();
  private int lastId;

  /** An answer with an HTTP error code. */
  private static class HttpError extends Exception {
    final int code;

    HttpError(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** Starts the service on an ephemeral port of {@link #ADDRESS}. */
  public CloudDevicesService() throws IOException {
    server = HttpServer.create(new InetSocketAddress(ADDRESS, 0), 0);
    server.createContext(PATH, this::handle);
    server.start();
  }

  /** Root URL for {@code CloudDevices.Builder.setRootUrl}. */
  public String rootUrl() {
    return "http://" + ADDRESS + ":" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  /** Signs a user in; returns the OAuth2 token its requests carry. */
  public synchronized String signIn(String email) {
    String token = "token-" + email;
    usersByToken.put(token, email);
    return token;
  }

  /**
   * The device side of a registration: the device claims the ticket with its draft and becomes a
   * device of the ticket's user.
   *
   * @return the device as the service keeps it, with its new id
   */
  public synchronized Device finishRegistration(String ticketId, Device draft) {
    RegistrationTicket ticket = tickets.get(ticketId);
    if (ticket == null || ticket.getDeviceId() != null) {
      throw new IllegalStateException("No open ticket " + ticketId);
    }
    Device device = draft.setId(newId("device"));
    devices.put(device.getId(), device);
    owners.put(device.getId(), ticket.getUserEmail());
    ticket.setDeviceId(device.getId());
    return device;
  }

  /** The device side of a command: the device reports it done with its results. */
  public synchronized void finishCommand(String commandId, Map<String, Object> results) {
    commands.get(commandId).set("state", "done").set("results", results);
  }

  /** Deletes a device and its commands. */
  public synchronized void removeDevice(String deviceId) {
    devices.remove(deviceId);
    commands.values().removeIf(command -> deviceId.equals(command.get("deviceId")));
  }

  private String newId(String kind) {
    return kind + "-" + (++lastId);
  }

  private synchronized Object answer(String method, String path, Map<String, String> query,
      String user, String body) throws Exception {
    String[] parts = path.split("/");
    if (method.equals("GET") && path.equals("devices")) {
      List<Device> visible = new ArrayList<>();
      for (Device device : devices.values()) {
        if (canRead(user, device.getId())) {
          visible.add(device);
        }
      }
      return new DevicesListResponse().set("devices", visible);
    } else if (method.equals("POST") && path.equals("registrationTickets")) {
      RegistrationTicket ticket = json.fromString(body, RegistrationTicket.class);
      String email = ticket.getUserEmail();
      ticket.setId(newId("ticket")).setUserEmail(email == null || email.equals("me") ? user : email)
          .setCreationTimeMs(System.currentTimeMillis());
      tickets.put(ticket.getId(), ticket);
      return ticket;
    } else if (method.equals("POST") && path.equals("commands")) {
      Command command = json.fromString(body, Command.class);
      readableDevice(user, (String) command.get("deviceId"));
      command.set("id", newId("command")).set("state", "queued").set("creatorEmail", user);
      commands.put(command.getId(), command);
      return command;
    } else if (method.equals("GET") && path.equals("commands")) {
      readableDevice(user, query.get("deviceId"));
      List<Command> found = new ArrayList<>();
      for (Command command : commands.values()) {
        if (command.get("deviceId").equals(query.get("deviceId"))
            && (!"me".equals(query.get("byUser")) || user.equals(command.get("creatorEmail")))
            && (query.get("state") == null || query.get("state").equals(command.get("state")))) {
          found.add(command);
        }
      }
      return new CommandsListResponse().set("commands", found);
    } else if (parts[0].equals("commands") && parts.length >= 2) {
      Command command = commands.get(parts[1]);
      if (command == null || !canRead(user, (String) command.get("deviceId"))) {
        throw new HttpError(404, "Command not found");
      }
      if (method.equals("GET") && parts.length == 2) {
        return command;
      } else if (method.equals("POST") && parts.length == 3 && parts[2].equals("cancel")) {
        if (!"queued".equals(command.get("state")) && !"inProgress".equals(command.get("state"))) {
          throw new HttpError(400, "Command is " + command.get("state"));
        }
        return command.set("state", "cancelled");
      }
    }
    throw new HttpError(404, "No such call: " + method + " " + path);
  }

  private boolean canRead(String user, String deviceId) {
    return devices.containsKey(deviceId) && user.equals(owners.get(deviceId));
  }

  private void readableDevice(String user, String deviceId) throws HttpError {
    if (deviceId == null) {
      throw new HttpError(400, "deviceId is required");
    } else if (!canRead(user, deviceId)) {
      throw new HttpError(404, "Device not found");
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    String out;
    try {
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      String user;
      synchronized (this) {
        user = authorization == null ? null
            : usersByToken.get(authorization.replaceFirst("^Bearer ", ""));
      }
      if (user == null) {
        throw new HttpError(401, "Invalid Credentials");
      }
      Map<String, String> query = new HashMap<>();
      String rawQuery = exchange.getRequestURI().getRawQuery();
      for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
        String[] keyValue = pair.split("=", 2);
        query.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
      }
      InputStream in = exchange.getRequestBody();
      if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
        in = new GZIPInputStream(in);
      }
      String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      out = json.toString(answer(exchange.getRequestMethod(),
          exchange.getRequestURI().getPath().substring(PATH.length()), query, user, body));
    } catch (HttpError e) {
      code = e.code;
      out = error(e.code, e.getMessage());
    } catch (Exception e) {
      code = 400;
      out = error(400, String.valueOf(e));
    }
    byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(bytes);
    }
  }

  private String error(int code, String message) throws IOException {
    GenericJson error = new GenericJson();
    error.set("error", new GenericJson().set("code", code).set("message", message));
    return json.toString(error);
  }
}
