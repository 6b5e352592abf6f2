/*
 * Routes command operations for one device between a local Privet path and a cloud path.
 * Definitions, state and execution try the local path first when the device has a Privet instance,
 * and fall back only when it fails. Commands run locally get their id prefixed, so that later get
 * and cancel calls on that id go back to the local path. Listing merges both sources in that
 * order.
 */
package com.google.android.apps.gcd.discovery.apis.commands;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.gcd.discovery.data.CommandDefinitions;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.State;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.api.services.clouddevices.model.Command;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

class SmartCommandManager extends CommandManager {

  /**
   * Marks ids of commands run locally. Example: a device id "42" is handed out as
   * "privet_command_id:42"; get and cancel then strip the 18-character prefix and send "42" to the
   * device.
   */
  private static final String LOCAL_PREFIX = "privet_command_id:";

  private final GoogleConnectedDevice device;
  private final CommandManager apiaryCommandManager;
  private final CommandManager privetCommandManager;

  public SmartCommandManager(ApiaryRequestFactory apiaryRequestFactory,
      HttpRequestFactory httpRequestFactory,
      Context context,
      Account account,
      GoogleConnectedDevice device) {
    this.device = Preconditions.checkNotNull(device);
    // Both delegates are built here over the same device, so their availability checks see the
    // same instances.
    apiaryCommandManager = new ApiaryCommandManager(apiaryRequestFactory, context, account, device);
    privetCommandManager = new PrivetCommandManager(httpRequestFactory, device);
  }

  @Override
  public Response<CommandDefinitions> getCommandDefs() {
    if (device.hasPrivetDevice()) {
      Response<CommandDefinitions> commandDefsResponse = privetCommandManager.getCommandDefs();
      // A local failure is not returned; control falls through to the fallbacks below.
      if (commandDefsResponse.isSuccess()) {
        return commandDefsResponse;
      }
    }

    // Fallback order: cloud definitions when hasGcdDevice holds; otherwise an empty
    // CommandDefinitions success when hasWifiPrivetDevice holds; otherwise an error.
    return device.hasGcdDevice() ? apiaryCommandManager.getCommandDefs()
        : device.hasWifiPrivetDevice() ? Response.createSuccess(new CommandDefinitions())
            : Response.<CommandDefinitions>createError(
                GcdError.fromMessage("Device has no known instances"));
  }

  @Override
  public Response<State> getState() {
    if (device.hasPrivetDevice()) {
      Response<State> getStateResponse = privetCommandManager.getState();
      if (getStateResponse.isSuccess()) {
        return getStateResponse;
      }
    }
    // Unlike definitions, there is no empty-success fallback for state.
    return device.hasGcdDevice() ?
        apiaryCommandManager.getState() :
        Response.<State>createError(GcdError.fromMessage("Device has no known instances"));
  }

  @Override
  public Response<CommandObject> execute(CommandObject command) {
    Preconditions.checkNotNull(device);
    Preconditions.checkNotNull(command);

    if (device.hasPrivetDevice()) {
      Response<CommandObject> executeCommandResponse = privetCommandManager.execute(command);
      if (executeCommandResponse.isSuccess()) {
        // Only a successful local run is marked. A command run through the cloud keeps its plain
        // id, so get and cancel route it back to the cloud.
        return markLocal(executeCommandResponse);
      }
    }
    return device.hasGcdDevice() ? apiaryCommandManager.execute(command)
        : Response.<CommandObject>createError(
            GcdError.fromMessage("Device has no known instances"));
  }

  @Override
  public Response<CommandObject> get(String id) {
    Preconditions.checkNotNull(id);
    // Ids without the prefix go to the cloud, even when the device has a Privet instance. The
    // local result is marked again so the caller keeps seeing the prefixed id.
    return isLocalCommand(id)
        ? markLocal(privetCommandManager.get(id.substring(LOCAL_PREFIX.length())))
        : apiaryCommandManager.get(id);
  }

  @Override
  public Response<CommandObject> cancel(String id) {
    Preconditions.checkNotNull(id);
    return isLocalCommand(id)
        ? markLocal(privetCommandManager.cancel(id.substring(LOCAL_PREFIX.length())))
        : apiaryCommandManager.cancel(id);
  }

  @Override
  public Response<List<Command>> list() {
    return list(new SearchOptions());
  }

  @Override
  public Response<List<Command>> list(SearchOptions searchOptions) {
    Preconditions.checkNotNull(searchOptions);

    List<Command> commands = new ArrayList<>();

    if (device.hasPrivetDevice()) {
      Response<List<Command>> privetListResponse = privetCommandManager.list(searchOptions);
      if (privetListResponse.isSuccess()) {
        commands.addAll(privetListResponse.getSuccess());
      } else {
        // A failure on either side is returned at once and discards anything already collected; no
        // partial list is returned.
        return privetListResponse;
      }
    }
    if (device.hasGcdDevice()) {
      Response<List<Command>> apiaryListResponse = apiaryCommandManager.list(searchOptions);
      if (apiaryListResponse.isSuccess()) {
        commands.addAll(apiaryListResponse.getSuccess());
      } else {
        return apiaryListResponse;
      }
    }
    return Response.<List<Command>>createSuccess(commands);
  }

  private boolean isLocalCommand(String id) {
    Preconditions.checkNotNull(id);
    return id.startsWith(LOCAL_PREFIX);
  }

  /** Prefixes the id of a command the device ran, so that get and cancel find their way back. */
  private static Response<CommandObject> markLocal(Response<CommandObject> response) {
    if (response.isSuccess()) {
      response.getSuccess().setId(LOCAL_PREFIX + response.getSuccess().getId());
    }
    return response;
  }
}
