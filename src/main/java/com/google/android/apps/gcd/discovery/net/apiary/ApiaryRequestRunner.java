/*
 * Runs Cloud Devices API calls and hands back a Response that holds either the result or a
 * GcdError, so callers never see an IOException. Each public method checks its arguments, builds a
 * request from the CloudDevices client, and passes it to executeCommand, or to
 * executeCommandAsInputStream for the raw stream variant. These helpers execute the request, turn
 * a null result into an error, and log and wrap any IOException. Every public method also has its
 * own IOException catch around building the request, because the client's builder calls may throw
 * before execution starts. Null arguments fail fast with NullPointerException, which is not
 * caught.
 */
package com.google.android.apps.gcd.discovery.net.apiary;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;

import android.util.Log;

import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.api.services.clouddevices.CloudDevices;
import com.google.api.services.clouddevices.CloudDevicesRequest;
import com.google.api.services.clouddevices.model.AclEntry;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.CommandsListResponse;
import com.google.api.services.clouddevices.model.DevicesListResponse;
import com.google.api.services.clouddevices.model.RegistrationTicket;

import java.io.IOException;
import java.io.InputStream;

public class ApiaryRequestRunner {
    private static final String TAG = ApiaryRequestRunner.class.getName();
    /**
     * The client is fixed when the runner is built, so its root URL and authentication stay the
     * same for every call made through this runner.
     */
    private final CloudDevices cloudDevices;

    public ApiaryRequestRunner(CloudDevices cloudDevices) {
        this.cloudDevices = checkNotNull(cloudDevices);
    }

    public Response<DevicesListResponse> listDevices() {
        Response<DevicesListResponse> response;

        try {
            // The outer catch handles only IOException thrown while building the list request;
            // errors during execution are already turned into a Response by executeCommand.
            response = executeCommand(cloudDevices.devices().list());
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<RegistrationTicket> createRegistrationTicket() {
        // The ticket carries only the literal user email "me"; no other fields are set before it
        // is inserted.
        RegistrationTicket registrationTicket = new RegistrationTicket().setUserEmail("me");
        Response<RegistrationTicket> response;

        try {
            response = executeCommand(cloudDevices.registrationTickets().insert(registrationTicket));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<CommandsListResponse> listCommands(String deviceId, SearchOptions searchOptions) {
        checkNotNull(deviceId);
        checkNotNull(searchOptions);
        Response<CommandsListResponse> response;

        try {
            CloudDevices.Commands.List listCommand = cloudDevices.commands().list(deviceId);

            // Each filter is added only when it is neither null nor empty, so an empty
            // SearchOptions lists commands for the device without filtering.
            if (!isNullOrEmpty(searchOptions.getByUser())) {
                listCommand.setByUser(searchOptions.getByUser());
            }

            if (!isNullOrEmpty(searchOptions.getState())) {
                listCommand.setState(searchOptions.getState());
            }

            response = executeCommand(listCommand);
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<Command> insertCommand(Command command) {
        checkNotNull(command);
        Response<Command> response;

        try {
            // The whole command is logged at info level before it is sent.
            Log.i(TAG, "Executing command:\n" + command);
            response = executeCommand(cloudDevices.commands().insert(command));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<Command> getCommand(String commandId) {
        checkNotNull(commandId);
        Response<Command> response;

        try {
            response = executeCommand(cloudDevices.commands().get(commandId));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<InputStream> getCommandAsInputStream(String commandId) {
        checkNotNull(commandId);
        Response<InputStream> response;

        try {
            // The body comes back as an unparsed stream; once it has been read, the caller is
            // responsible for closing it.
            response = executeCommandAsInputStream(cloudDevices.commands().get(commandId));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<Command> cancelCommand(String commandId) {
        checkNotNull(commandId);
        Response<Command> response;

        try {
            // The cancel call's result, a Command, is returned as the success value.
            response = executeCommand(cloudDevices.commands().cancel(commandId));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    public Response<AclEntry> insertAclEntry(String deviceId, AclEntry aclEntry) {
        checkNotNull(deviceId);
        checkNotNull(aclEntry);
        Response<AclEntry> response;

        try {
            // The device id selects the device whose ACL receives the entry.
            response = executeCommand(cloudDevices.aclEntries().insert(deviceId, aclEntry));
        } catch (IOException e) {
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    /**
     * Generic over the request's result type, so every typed call shares this one path from
     * execute, through a null check, to Response. For example, an execute that returns null gives
     * an error with the message "Request response is null" rather than a success holding null.
     */
    private <SuccessT> Response<SuccessT> executeCommand(CloudDevicesRequest<SuccessT> request) {
        checkNotNull(request);
        Response<SuccessT> response;

        try {
            SuccessT apiaryResult = request.execute();

            if (apiaryResult != null) {
                response = Response.createSuccess(apiaryResult);
            } else {
                response = Response.createError(
                        GcdError.fromMessage("Request response is null"));
            }
        } catch (IOException e) {
            Log.e(TAG, "Apiary error", e);
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }

    /**
     * Uses the raw request type because only the stream is needed, not the typed result; otherwise
     * it handles null results and IOException the same way executeCommand does.
     */
    private Response<InputStream> executeCommandAsInputStream(CloudDevicesRequest request) {
        checkNotNull(request);
        Response<InputStream> response;

        try {
            InputStream apiaryResult = request.executeAsInputStream();

            if (apiaryResult != null) {
                response = Response.createSuccess(apiaryResult);
            } else {
                response = Response.createError(
                        GcdError.fromMessage("Request response is null"));
            }
        } catch (IOException e) {
            Log.e(TAG, "Apiary error", e);
            response = Response.createError(GcdError.fromException(e));
        }

        return response;
    }
}
