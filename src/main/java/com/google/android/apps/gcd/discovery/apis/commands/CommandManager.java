package com.google.android.apps.gcd.discovery.apis.commands;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.gcd.discovery.data.CommandDefinitions;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.InteractionMode;
import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.State;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.api.services.clouddevices.model.Command;
import com.google.common.base.Preconditions;

import java.util.List;

/*
 The interface for managing Cloud Device commands, such as:
    gets command definitions, states
    initiates command execution
    retrieves command execution status
    attempts to cancel command execution
 */
public abstract class CommandManager {

    /**
     * Uses InteractionMode.AUTO.
     */
    public static CommandManager newInstance(Context context, Account account, GoogleConnectedDevice device) {
        return newInstance(context, account, device, InteractionMode.AUTO);
    }

    /**
     * All arguments are required, and a null one throws NullPointerException.
     */
    public static CommandManager newInstance(Context context, Account account, GoogleConnectedDevice device, InteractionMode interactionMode) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(account);
        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(interactionMode);

        // CLOUD_ONLY talks to the cloud API under the given account.
        if (interactionMode == InteractionMode.CLOUD_ONLY) {
            return new ApiaryCommandManager(ApiaryRequestFactory.getInstance(), context, account, device);
        } else if (interactionMode == InteractionMode.LOCAL_ONLY) {
            return new PrivetCommandManager(HttpRequestFactory.getInstance(), device);
        } else {
            return new SmartCommandManager(ApiaryRequestFactory.getInstance(), HttpRequestFactory.getInstance(), context, account, device);
        }
    }

    /*
     gets available command definitions for the device
     */
    public abstract Response<CommandDefinitions> getCommandDefs();

    /*
     gets the state for the device
     */
    public abstract Response<State> getState();

    /*
     initiates command execution on the device
     */
    public abstract Response<CommandObject> execute(CommandObject commandObject);

    /*
     gets the command execution status, for specified commandId
     */
    public abstract Response<CommandObject> get(String commandId);

    /*
     attempts to cancel command execution,
     returns the resulting command entity
     */
    public abstract Response<CommandObject> cancel(String commandId);

    /*
     gets the commands for the device
     */
    public abstract Response<List<Command>> list();

    /**
     * Same as list(), but narrowed by searchOptions, which must be non-null in the cloud
     * implementation.
     */
    public abstract Response<List<Command>> list(SearchOptions searchOptions);
}
