/*
 * Serves command operations for one device over its local Privet HTTPS connection. Each public
 * method first checks that the device has a Privet instance, and without one returns a "Device not
 * available locally" error. Definitions and state come from values already held on the
 * PrivetDevice when present, else from a request built by the factory and run by the runner. Every
 * request uses a trust manager built from the device's certificate fingerprint, and error bodies
 * from the device are mapped to GcdError. Listing is not done locally and yields an empty list.
 */
package com.google.android.apps.gcd.discovery.apis.commands;

import android.util.Log;

import com.google.android.apps.gcd.discovery.data.CommandDefinitions;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetCommands;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetState;
import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.State;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.exceptions.GcdRequestCreationException;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestRunner;
import com.google.android.apps.gcd.discovery.security.FingerprintCertificateTrustManager;
import com.google.android.apps.gcd.discovery.utils.conversion.Converter;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;
import com.google.android.apps.gcd.discovery.utils.conversion.ResponseConverter;
import com.google.api.services.clouddevices.model.Command;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

class PrivetCommandManager extends CommandManager {
  public static final String TAG = PrivetCommandManager.class.getName();

  private final HttpRequestFactory httpRequestFactory;
  private final HttpRequestRunner httpRequestRunner;
  private final GoogleConnectedDevice device;

  /**
   * Passed to every JsonResponseConverter built here, so each request maps the PrivetError bodies
   * the device sends into GcdError the same way.
   */
  private final Converter<PrivetError, GcdError> privetErrorConverter;

  public PrivetCommandManager(HttpRequestFactory httpRequestFactory, GoogleConnectedDevice device) {
    this.device = Preconditions.checkNotNull(device);
    this.httpRequestFactory = Preconditions.checkNotNull(httpRequestFactory);
    // Taken once from the factory; every request below is run through this runner.
    this.httpRequestRunner = httpRequestFactory.getHttpRequestRunner();
    privetErrorConverter = new PrivetErrorToGcdErrorConverter();
  }

  @Override
  public Response<CommandDefinitions> getCommandDefs() {
    // Raw type, so one variable can hold both the generic not-available error and the converted
    // fetch result.
    Response response;
    if (!device.hasPrivetDevice()) {
      response = createNotAvailableResponse();
    } else {
      PrivetDevice privetDevice = device.getPrivetDevice();
      // Commands already held on the device win; a null at either level (no PrivetCommands, or
      // none inside it) falls through to a network fetch.
      CommandDefinitions commandDefinitions = (privetDevice.getPrivetCommands() != null)
          ? privetDevice.getPrivetCommands().getCommands()
          : null;

      if (commandDefinitions != null) {
        response = Response.createSuccess(commandDefinitions);
      } else {
        // Two conversions: JsonResponseConverter parses the body into PrivetCommands, or into a
        // PrivetError mapped to GcdError. ResponseConverter then applies
        // PrivetCommandResponseConverter to turn the PrivetCommands into CommandDefinitions.
        response = new ResponseConverter<>(new PrivetCommandResponseConverter()).convert(
            httpRequestRunner.execute(
            httpRequestFactory.createPrivetCommandsDescription(privetDevice,
                trustManager(privetDevice)),
            new JsonResponseConverter<>(PrivetCommands.class, PrivetError.class,
                privetErrorConverter)));
      }
    }
    return response;
  }

  @Override
  public Response<State> getState() {
    Response response;
    if (!device.hasPrivetDevice()) {
      response = createNotAvailableResponse();
    } else {
      PrivetDevice privetDevice = device.getPrivetDevice();
      // Same rule as for definitions: a State held on the device is used, and a null at either
      // level triggers a fetch.
      State state = (privetDevice.getPrivetState() != null)
          ? privetDevice.getPrivetState().getState()
          : null;

      if (state != null) {
        response = Response.createSuccess(state);
      } else {
        // Mirrors the definitions fetch, with PrivetStateResponseConverter unwrapping the State.
        response = new ResponseConverter<>(new PrivetStateResponseConverter()).convert(
            httpRequestRunner.execute(
            httpRequestFactory.createPrivetStateDescription(privetDevice,
                trustManager(privetDevice)),
            new JsonResponseConverter<>(PrivetState.class, PrivetError.class,
                privetErrorConverter)));
      }
    }

    return response;
  }

  @Override
  public Response<CommandObject> execute(final CommandObject command) {
    Preconditions.checkNotNull(command);
    Response<CommandObject> response;

    if (!device.hasPrivetDevice()) {
      response = createNotAvailableResponse();
    } else {
      PrivetDevice privetDevice = device.getPrivetDevice();
      try {
        // Building the request can throw GcdRequestCreationException. The catch below logs it and
        // turns it into an error Response, so this failure reaches callers as a value and not as
        // an exception.
        RequestDescription description =
            httpRequestFactory.createPrivetCommandExecuteDescription(privetDevice, command,
                trustManager(privetDevice));

        // The body is parsed straight into a CommandObject; unlike definitions and state there is
        // no second conversion step.
        response = httpRequestRunner.execute(description,
            new JsonResponseConverter<>(CommandObject.class, PrivetError.class,
                privetErrorConverter));

      } catch (GcdRequestCreationException e) {
        Log.e(TAG, e.getMessage());
        response = Response.createError(GcdError.fromException(e));
      }
    }

    return response;
  }

  @Override
  public Response<CommandObject> get(String id) {
    Preconditions.checkNotNull(id);
    Response<CommandObject> response;

    if (!device.hasPrivetDevice()) {
      response = createNotAvailableResponse();
    } else {
      PrivetDevice privetDevice = device.getPrivetDevice();
      try {
        // The id is used as given; SmartCommandManager strips its local prefix before calling
        // here.
        RequestDescription requestDescription = httpRequestFactory
            .createPrivetCommandStatusDescription(privetDevice, id, trustManager(privetDevice));

        response = httpRequestRunner.execute(requestDescription,
            new JsonResponseConverter<>(CommandObject.class, PrivetError.class,
                privetErrorConverter));

      } catch (GcdRequestCreationException e) {
        Log.e(TAG, e.getMessage());
        response = Response.createError(GcdError.fromException(e));
      }
    }

    return response;
  }

  @Override
  public Response<CommandObject> cancel(String id) {
    Preconditions.checkNotNull(id);
    Response<CommandObject> response;

    if (!device.hasPrivetDevice()) {
      response = createNotAvailableResponse();
    } else {
      PrivetDevice privetDevice = device.getPrivetDevice();
      try {
        RequestDescription requestDescription = httpRequestFactory
            .createPrivetCommandCancelDescription(privetDevice, id, trustManager(privetDevice));

        response = httpRequestRunner.execute(requestDescription,
            new JsonResponseConverter<>(CommandObject.class, PrivetError.class,
                privetErrorConverter));

      } catch (Exception e) {
        // This catch takes any Exception, not only request-creation failures, so exceptions from
        // running the request also become error responses.
        Log.e(TAG, e.getMessage());
        response = Response.createError(GcdError.fromException(e));
      }
    }

    return response;
  }

  @Override
  public Response<List<Command>> list() {
    return list(new SearchOptions());
  }

  @Override
  public Response<List<Command>> list(SearchOptions searchOptions) {
    Preconditions.checkNotNull(searchOptions);
    // With a Privet instance the result is an empty list, whatever the options, so a merged
    // listing gets nothing from the local side.
    return !device.hasPrivetDevice()
        ? createNotAvailableResponse()
        : Response.createSuccess(new ArrayList<Command>());
  }

  /**
   * Trusts only the certificate that pairing confirmed; a device not paired yet has none, so its
   * certificate is refused.
   */
  private static X509TrustManager trustManager(PrivetDevice privetDevice) {
    return new FingerprintCertificateTrustManager(
        Strings.nullToEmpty(privetDevice.getCertFingerprint()));
  }

  /**
   * Generic in T, so the same error fits definitions, state, command and list responses.
   */
  private <T> Response<T> createNotAvailableResponse() {
    return Response.createError(GcdError.fromMessage("Device not available locally"));
  }

  /**
   * Unwraps the State carried by a fetched PrivetState; a null input fails the precondition with
   * NullPointerException.
   */
  private static class PrivetStateResponseConverter implements Converter<PrivetState, State> {

    @Override
    public State convert(PrivetState in) throws GcdDiscoveryException {
      Preconditions.checkNotNull(in);
      return in.getState();
    }
  }

  /**
   * Unwraps the CommandDefinitions carried by a fetched PrivetCommands, with the same null
   * precondition.
   */
  private static class PrivetCommandResponseConverter
      implements Converter<PrivetCommands, CommandDefinitions> {

    @Override
    public CommandDefinitions convert(PrivetCommands in) throws GcdDiscoveryException {
      Preconditions.checkNotNull(in);
      return in.getCommands();
    }
  }

}
