/*
 * Implements the command operations against the cloud API for one device. Each public method first
 * checks that the device has a cloud-side record and, when it has none, returns a "not available"
 * error without making any request. Definitions and state are read straight from that record.
 * execute, get, cancel and list go through the request runner, and the converters map its
 * responses to CommandObject or to a command list. get also makes a second fetch of a finished
 * command's body as a stream when its content parameter is marked as an attachment.
 */
package com.google.android.apps.gcd.discovery.apis.commands;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.CommandDefinitions;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.State;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestRunner;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.android.apps.gcd.discovery.utils.conversion.ApiaryCommandConverter;
import com.google.android.apps.gcd.discovery.utils.conversion.ApiaryCommandListToListOfCommandsConverter;
import com.google.android.apps.gcd.discovery.utils.conversion.Converter;
import com.google.android.apps.gcd.discovery.utils.conversion.ResponseConverter;
import com.google.api.services.clouddevices.model.Command;
import com.google.api.services.clouddevices.model.CommandsListResponse;
import com.google.api.services.clouddevices.model.Device;
import com.google.api.services.clouddevices.model.PackageDefElement;
import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

class ApiaryCommandManager extends CommandManager {

    public static final String TAG = ApiaryCommandManager.class.getName();

    private final ApiaryRequestRunner apiaryRequestRunner;
    /**
     * Turns a Response<Command> into a Response<CommandObject>; execute, get and cancel all share
     * it.
     */
    private final ResponseConverter<Command, CommandObject> commandResponseConverter;
    private final ResponseConverter<CommandsListResponse, List<Command>> commandListResponseConverter;

    private final GoogleConnectedDevice device;

    public ApiaryCommandManager(ApiaryRequestFactory apiaryRequestFactory, Context context, Account account, GoogleConnectedDevice device) {
        Preconditions.checkNotNull(apiaryRequestFactory);
        this.device = Preconditions.checkNotNull(device);
        // Created once for each manager from the given context and account, and used for every
        // remote call.
        this.apiaryRequestRunner = apiaryRequestFactory.createRequestRunner(context, account);
        this.commandResponseConverter = new ResponseConverter<>(new ApiaryCommandConverter());
        this.commandListResponseConverter = new ResponseConverter<>(new ApiaryCommandListToListOfCommandsConverter());
    }

    @Override
    public Response<CommandDefinitions> getCommandDefs() {
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }

        Device gcdDevice = this.device.getGcdDevice();
        Map<String, Map<String, PackageDefElement>> commandDefsMap = gcdDevice.getCommandDefs();
        // A record with no definitions map still yields a success, carrying a no-argument
        // CommandDefinitions rather than an error.
        CommandDefinitions commandDefs = (commandDefsMap != null) ? new CommandDefinitions(commandDefsMap) : new CommandDefinitions();

        return Response.createSuccess(commandDefs);
    }

    @Override
    public Response<State> getState() {
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }

        Device gcdDevice = this.device.getGcdDevice();
        Map<String, Object> stateMap = gcdDevice.getState();
        // The state map is passed on as stored in the record, even when it is null.
        State state = new State(stateMap);

        return Response.createSuccess(state);
    }

    @Override
    public Response<CommandObject> execute(CommandObject commandObject) {
        Preconditions.checkNotNull(commandObject);
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }

        Device gcdDevice = this.device.getGcdDevice();
        try {
            // The command object is converted to the API type through a JSON round trip; a failure
            // there becomes an error response carrying the exception.
            Command command = serializeCommandObject(commandObject);
            // The device id is set after conversion, so the cloud record's id overrides any id the
            // converted command already held.
            command.setDeviceId(gcdDevice.getId());
            Response<Command> commandResponse = apiaryRequestRunner.insertCommand(command);
            return commandResponseConverter.convert(commandResponse);
        } catch (GcdSerializationException e) {
            Log.e(TAG, e.getMessage());
            return Response.createError(GcdError.fromException(e));
        }
    }

    @Override
    public Response<CommandObject> get(String commandId) {
        Preconditions.checkNotNull(commandId);
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }

        Response<CommandObject> response = commandResponseConverter.convert(apiaryRequestRunner.getCommand(commandId));
        // A second request is made only for a successful command in state "done" whose content is
        // an attachment. For example, a "queued" command, or one whose content has any other type,
        // is returned from the first call alone.
        if (response.isSuccess() && "done".equals(response.getSuccess().getCommandState()) && containsAttachment(response.getSuccess())) {
            Response<InputStream> commandAsInputStreamResponse = this.apiaryRequestRunner.getCommandAsInputStream(commandId);
            Converter<InputStream, CommandObject>
                    converter = new AugmentingAttachmentResponseConverter(response.getSuccess());
            // The stream response replaces the first result. Its converter does not parse the
            // stream; it attaches it to the command object already fetched.
            response = new ResponseConverter<>(converter).convert(commandAsInputStreamResponse);
        }
        return response;
    }

    @Override
    public Response<CommandObject> cancel(String commandId) {
        Preconditions.checkNotNull(commandId);
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }
        Response<Command> commandResponse = apiaryRequestRunner.cancelCommand(commandId);
        return commandResponseConverter.convert(commandResponse);
    }

    @Override
    public Response<List<Command>> list() {
        // Uses default search options.
        return list(new SearchOptions());
    }

    @Override
    public Response<List<Command>> list(SearchOptions searchOptions) {
        Preconditions.checkNotNull(searchOptions);
        if (!this.device.hasGcdDevice()) {
            return createNotAvailableResponse();
        }

        Device gcdDevice = this.device.getGcdDevice();
        Response<CommandsListResponse> listCommandsResponse = apiaryRequestRunner.listCommands(gcdDevice.getId(), searchOptions);

        return commandListResponseConverter.convert(listCommandsResponse);
    }

    /**
     * Generic, so one helper serves the return type of each public method.
     */
    private <T> Response<T> createNotAvailableResponse() {
        return Response.createError(GcdError.fromMessage("Device not available via Cloud"));
    }

    /**
     * Serializes to JSON and reads it back as a Command, so the two types map only through fields
     * whose JSON names match.
     */
    private Command serializeCommandObject(CommandObject o) throws GcdSerializationException {
        JsonConverter converter = JsonConverter.newJsonConverterInstance();
        String jsonResponse = converter.serialize(o);
        return converter.deserialize(jsonResponse, Command.class);
    }

    private boolean containsAttachment(CommandObject commandObject) {
        // Any missing level (object, parameters or the "content" entry) gives false without
        // serializing anything.
        if (commandObject == null || commandObject.getParameters() == null || commandObject.getParameters().get("content") == null) {
            return false;
        }
        JsonConverter converter = JsonConverter.newJsonConverterInstance();
        try {
            // The content value has no fixed type, so it is re-serialized and read back as a Map
            // to reach its "type" key; for example, content {"type":"attachment"} gives true. A
            // serialization failure is logged and treated as no attachment.
            String parameters = converter.serialize(commandObject.getParameters().get("content"));
            Map map = converter.deserialize(parameters, Map.class);
            return map.get("type") != null && map.get("type").equals("attachment");
        } catch (GcdSerializationException e) {
            Log.e(TAG, "Could not deserialize parameters", e);
        }
        return false;
    }

    /**
     * Rather than parsing, this stores the stream on the given command and returns that same
     * object, so the result is the command from the first fetch with its attachment added.
     */
    private static class AugmentingAttachmentResponseConverter implements Converter<InputStream, CommandObject> {

        private final CommandObject command;

        private AugmentingAttachmentResponseConverter(CommandObject command) {
            this.command = Preconditions.checkNotNull(command);
        }

        @Override
        public CommandObject convert(InputStream in) throws GcdDiscoveryException {
            command.setAttachment(in);
            return command;
        }
    }
}
