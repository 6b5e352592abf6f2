package com.google.android.apps.gcd.discovery.net.http;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.net.Uri;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.AccessToken;
import com.google.android.apps.gcd.discovery.data.AccessTokenRequest;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.Endpoints;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetPairingConfirm;
import com.google.android.apps.gcd.discovery.data.PrivetPairingStart;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStart;
import com.google.android.apps.gcd.discovery.data.responses.Response.Callback;
import com.google.android.apps.gcd.discovery.exceptions.GcdRequestCreationException;
import com.google.android.apps.gcd.discovery.net.converters.ResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.BodyParam;
import com.google.android.apps.gcd.discovery.net.data.Constants.PrivetApi;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

/**
 * Factory class responsible for creating {@link RequestDescription} and
 * {@link AsyncTaskRequestRunner} instances.
 */
public class HttpRequestFactory {

  private static final String TAG = HttpRequestFactory.class.getName();

  public static final String UTF_8 = "UTF-8";

  public static final String CONTENT_TYPE_KEY = "Content-Type";

  public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

  public static final String PRIVET_BODY_PARAM_NAME = "body";

  private static final Set<PrivetApi> ANONYMOUS_APIS = ImmutableSet.of(
      PrivetApi.AUTH,
      PrivetApi.INFO,
      PrivetApi.PAIRING_START,
      PrivetApi.PAIRING_CONFIRM);

  private static final Set<PrivetApi> INSECURE_APIS = ImmutableSet.of(
      PrivetApi.INFO,
      PrivetApi.PAIRING_START,
      PrivetApi.PAIRING_CONFIRM);

  // In case of calls via insecure HTTP, we'll not need any trust manager.
  private static final X509TrustManager NO_TRUST_MANAGER = null;

  private static HttpRequestFactory httpRequestFactory;

  private final JsonConverter jsonConverter;
  private HttpRequestRunner httpRequestRunner;

  public static synchronized HttpRequestFactory getInstance() {
    if (httpRequestFactory == null) {
      httpRequestFactory = new HttpRequestFactory();
    }
    return httpRequestFactory;
  }

  private HttpRequestFactory() {
    httpRequestRunner = new HttpRequestRunnerImpl();
    jsonConverter = JsonConverter.newJsonConverterInstance();
  }

  public HttpRequestRunner getHttpRequestRunner() {
    return httpRequestRunner;
  }

  /**
   * Sets default request runner implementation.
   */
  public void setDefaultRequestRunner() {
    httpRequestRunner = new HttpRequestRunnerImpl();
  }

  /**
   * Sets custom request runner implementation.
   */
  public void setHttpRequestRunner(HttpRequestRunner httpRequestRunner) {
    this.httpRequestRunner = checkNotNull(httpRequestRunner);
  }

  /**
   * Creates instance of {@link AsyncTaskRequestRunner}, which uses
   * {@link AsyncTask} and runs provided {@link RequestDescription} in async
   * manner.
   * 
   * @param requestDescription Targeted request description
   * @param converter Data converter which holds particular SuccessT object.
   * @param callback Callback which is fired when result is ready.
   * @return Instance of {@link AsyncTaskRequestRunner}
   */
  public <SuccessT> AsyncTaskRequestRunner<SuccessT> createAsyncTaskRequestRunner(
      RequestDescription requestDescription,
      ResponseConverter<SuccessT> converter, Callback<SuccessT> callback) {
    return new AsyncTaskRequestRunner<SuccessT>(getHttpRequestRunner(),
        requestDescription, converter, callback);
  }

  /**
   * Creates {@link RequestDescription} for *commands API call.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet commands call.
   */
  public RequestDescription createPrivetCommandsDescription(
      PrivetDevice privetDevice, X509TrustManager trustManager) {

    checkNotNull(privetDevice);
    checkNotNull(trustManager);

    return createEmptyPrivetApiDescription(privetDevice, PrivetApi.COMMANDS,
        trustManager);
  }

  /**
   * Creates {@link RequestDescription} for privet commands/execute call of
   * device represented by {@link PrivetDevice} object.
   * 
   * @param privetDevice device to send the request to.
   * @param command Payload is set as a new instance of {@link CommandObject}.
   *        Only name and parameters of the command are used.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet commands/execute call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetCommandExecuteDescription(
      PrivetDevice privetDevice, CommandObject command,
      X509TrustManager trustManager) throws GcdRequestCreationException {

    checkNotNull(privetDevice);
    checkNotNull(command);
    checkNotNull(command.getName());
    checkNotNull(trustManager);

    CommandObject cleanedUpCommand = new CommandObject();
    cleanedUpCommand.setName(command.getName());
    cleanedUpCommand.setParameters(command.getParameters());

    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.COMMANDS_EXECUTE, cleanedUpCommand, trustManager);
  }

  /**
   * Creates {@link RequestDescription} for privet commands/status call of
   * device represented by {@link PrivetDevice} object.
   * 
   * @param privetDevice device to send the request to.
   * @param commandId Command Id
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet commands/status call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetCommandStatusDescription(
      PrivetDevice privetDevice, String commandId,
      X509TrustManager trustManager) throws GcdRequestCreationException {
    checkNotNull(privetDevice);
    checkNotNull(commandId);
    checkNotNull(trustManager);

    CommandObject cleanedUpCommand = new CommandObject();
    cleanedUpCommand.setId(commandId);

    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.COMMANDS_STATUS, cleanedUpCommand, trustManager);
  }

  /**
   * Creates {@link RequestDescription} for privet commands/cancel call of
   * device represented by {@link PrivetDevice} object.
   * 
   * @param privetDevice device to send the request to.
   * @param commandId Command Id
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet commands/cancel call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetCommandCancelDescription(
      PrivetDevice privetDevice, String commandId,
      X509TrustManager trustManager) throws GcdRequestCreationException {
    checkNotNull(privetDevice);
    checkNotNull(commandId);
    checkNotNull(trustManager);

    CommandObject cleanedUpCommand = new CommandObject();
    cleanedUpCommand.setId(commandId);

    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.COMMANDS_CANCEL, cleanedUpCommand, trustManager);
  }

  /**
   * Creates {@link RequestDescription} for privet pairing/start call of
   * device represented by {@link PrivetDevice} object.
   * <p>
   * Note: Pairing start is sent through insecure HTTP, so this method does not
   * accept trust manager as it does for other privet commands.
   * 
   * @param privetDevice device to send the request to.
   * @param payload payload to send.
   * @return {@link RequestDescription} for privet pairing/start call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetPairingStartDescription(
      PrivetDevice privetDevice, PrivetPairingStart payload)
      throws GcdRequestCreationException {

    checkNotNull(privetDevice);
    checkNotNull(payload);

    // Pairing goes through insecure HTTP, so no trust manager is used.
    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.PAIRING_START, payload, NO_TRUST_MANAGER);
  }

  /**
   * Creates {@link RequestDescription} for privet pairing/confirm call of
   * device represented by {@link PrivetDevice} object.
   * <p>
   * Note: Pairing confirm is sent through insecure HTTP, so this method does
   * not accept trust manager as it does for other privet commands.
   * 
   * @param privetDevice device to send the request to.
   * @param payload payload to send.
   * @return {@link RequestDescription} for privet pairing/confirm call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetPairingConfirmDescription(
      PrivetDevice privetDevice, PrivetPairingConfirm payload)
      throws GcdRequestCreationException {

    checkNotNull(privetDevice);
    checkNotNull(payload);

    // Pairing goes through insecure HTTP, so no trust manager is used.
    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.PAIRING_CONFIRM, payload, NO_TRUST_MANAGER);
  }

  /**
   * Creates {@link RequestDescription} for privet setup/start call of device
   * represented by {@link PrivetDevice} object.
   * 
   * @param privetDevice device to send the request to.
   * @param payload {@link PrivetSetupStart} payload to send.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet setup/start call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetSetupStartDescription(
      PrivetDevice privetDevice, PrivetSetupStart payload,
      X509TrustManager trustManager) throws GcdRequestCreationException {

    checkNotNull(privetDevice);
    checkNotNull(payload);
    checkNotNull(trustManager);
    checkArgument(payload.getGcd() != null || payload.getWifi() != null);

    return createPrivetApiWithJsonBodyDescription(privetDevice,
        PrivetApi.SETUP_START, payload, trustManager);
  }

  /**
   * Creates {@link RequestDescription} for *setup/status API call.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet setup/status call.
   */
  public RequestDescription createPrivetSetupStatusDescription(
      PrivetDevice privetDevice, X509TrustManager trustManager) {

    checkNotNull(privetDevice);
    checkNotNull(trustManager);

    return createEmptyPrivetApiDescription(privetDevice, PrivetApi.SETUP_STATUS,
        trustManager);
  }

  /**
   * Creates {@link RequestDescription} for *state API call.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet state call.
   */
  public RequestDescription createPrivetStateDescription(
      PrivetDevice privetDevice, X509TrustManager trustManager) {

    checkNotNull(privetDevice);
    checkNotNull(trustManager);

    return createEmptyPrivetApiDescription(privetDevice, PrivetApi.STATE,
        trustManager);
  }

  /**
   * Creates {@link RequestDescription} for *info API call.
   * 
   * @param privetDevice Privet device to send the request to.
   * @return RequestDescription for privet info request.
   */
  public RequestDescription createPrivetInfoDescription(
      PrivetDevice privetDevice) {

    checkNotNull(privetDevice);

    // *info call goes through insecure HTTP, so no trust manager is used.
    return createEmptyPrivetApiDescription(privetDevice, PrivetApi.INFO,
        NO_TRUST_MANAGER);
  }

  /**
   * Creates {@link RequestDescription} for privet auth call of device
   * represented by {@link PrivetDevice} object.
   * 
   * @param privetDevice device to send the request to.
   * @param payload {@link AccessTokenRequest} payload to send.
   * @param trustManager Trust manager to be used.
   * @return {@link RequestDescription} for privet auth call.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  public RequestDescription createPrivetAuthDescription(
      PrivetDevice privetDevice, AccessTokenRequest payload,
      X509TrustManager trustManager) throws GcdRequestCreationException {

    checkNotNull(privetDevice);
    checkNotNull(payload);
    checkNotNull(trustManager);

    return createPrivetApiWithJsonBodyDescription(privetDevice, PrivetApi.AUTH,
        payload, trustManager);
  }

  /**
   * Creates {@link RequestDescription} for privet API, where no body params
   * have to be provided.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @param trustManager Trust manager.
   * @return {@link RequestDescription} for provided devices and privet API.
   */
  private RequestDescription createEmptyPrivetApiDescription(
      PrivetDevice privetDevice, PrivetApi privetApi,
      X509TrustManager trustManager) {

    checkNotNull(privetDevice);
    checkNotNull(privetApi);

    RequestDescription description =
        new RequestDescription(privetApi.getRequestType(),
            getPrivetDeviceAddress(privetDevice, privetApi));
    // Setting headers
    description.setHeaderParams(getPrivetHeaderParams(privetDevice, privetApi));
    if (!INSECURE_APIS.contains(privetApi)) {
      checkNotNull(trustManager);
      description.setTrustManager(trustManager);
      description.setHostnameVerifier(new AcceptingHostnameVerifier());
    }
    return description;
  }

  /**
   * Creates {@link RequestDescription} for privet API, where only body param
   * consists of single JSON object.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @param payload Body param object.
   * @param trustManager Trust manager.
   * @return {@link RequestDescription} for provided devices and privet API.
   * @throws GcdRequestCreationException in case of any conversion errors.
   */
  private RequestDescription createPrivetApiWithJsonBodyDescription(
      PrivetDevice privetDevice, PrivetApi privetApi,
      Object payload, X509TrustManager trustManager)
      throws GcdRequestCreationException {
    Map<String, BodyParam> bodyParams = new HashMap<String, BodyParam>();
    try {
      String jsonPayload = jsonConverter.serialize(payload);
      InputStream inputStream =
          new ByteArrayInputStream(jsonPayload.getBytes(UTF_8));
      bodyParams.put(PRIVET_BODY_PARAM_NAME,
          new BodyParam(null, CONTENT_TYPE_APPLICATION_JSON, inputStream));
    } catch (Exception e) {
      throw new GcdRequestCreationException(e);
    }
    RequestDescription description = createEmptyPrivetApiDescription(
        privetDevice, privetApi, trustManager);
    // Setting single body param with JSON object
    description.setBodyParams(bodyParams);
    description.setMultipart(false);
    // Also set header Content-Type: application/json
    description.getHeaderParams().put(CONTENT_TYPE_KEY,
        CONTENT_TYPE_APPLICATION_JSON);
    return description;
  }

  /**
   * Generates URL of device to which HTTP request should be sent to.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @return Generated URI.
   */
  private String getPrivetDeviceAddress(PrivetDevice privetDevice,
      PrivetApi privetApi) {

    String httpPrefix = getHttpPrefix(privetApi);
    String port = String.valueOf(getPort(privetDevice, privetApi));

    Uri.Builder uriBuilder = Uri.parse(httpPrefix + "://"
        + privetDevice.getHostAddress() + ":" + port).buildUpon();

    for (String apiSubpath : Splitter.on("/").omitEmptyStrings()
        .split(privetApi.getFullName())) {
      uriBuilder.appendPath(apiSubpath);
    }

    return uriBuilder.toString();
  }

  /**
   * Retrieves header params needed for PRIVET requests.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @return Map of header params to be used by HTTP client.
   */
  private Map<String, String> getPrivetHeaderParams(PrivetDevice privetDevice,
      PrivetApi privetApi) {

    AccessToken accessToken = getAccessToken(privetDevice, privetApi);
    Map<String, String> headerParams = new HashMap<String, String>();
    headerParams.put("Authorization", Strings.nullToEmpty(
        accessToken.getTokenType())
        + " " + Strings.nullToEmpty(accessToken.getAccessToken()));
    return headerParams;
  }

  /**
   * Retrieves AccessToken object for provided {@link PrivetDevice}.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @return AccessToken for valid PRIVET API. In case of anonymous API or
   *         device not having access token, anonymous access token is
   *         retrieved.
   */
  private AccessToken getAccessToken(PrivetDevice privetDevice,
      PrivetApi privetApi) {

    checkNotNull(privetDevice);
    checkNotNull(privetApi);

    // For anon APIs and unauthorized devices, we use anonymous access token.
    AccessToken accessToken = null;
    if (ANONYMOUS_APIS.contains(privetApi)
        || privetDevice.getAccessToken() == null) {
      accessToken = AccessToken.createAnonymousAccessToken();
    } else {
      accessToken = privetDevice.getAccessToken();
    }
    return accessToken;
  }

  /**
   * Generates HTTP prefix depending on the use case and security levels.
   * <p>
   * Note: Some APIs are supposed to use HTTPS, while some other are supposed to
   * use insecure HTTP protocol.
   * 
   * @param privetApi Requested PRIVET API.
   * @return Generated HTTP prefix for URI.
   */
  private String getHttpPrefix(PrivetApi privetApi) {
    return (INSECURE_APIS.contains(privetApi)) ? "http" : "https";
  }

  /**
   * Retrieves proper port number needed for PRIVET request.
   * 
   * @param privetDevice Privet device to send the request to.
   * @param privetApi Requested PRIVET API.
   * @return Port number needed for PRIVET request.
   */
  private int getPort(PrivetDevice privetDevice, PrivetApi privetApi) {
    checkNotNull(privetDevice);
    checkNotNull(privetApi);

    int port;
    if (privetApi != PrivetApi.INFO
        && privetDevice.getPrivetInfo() != null) {
      if (privetDevice.getPrivetInfo() == null) {
        Log.e(
            TAG,
            new StringBuilder()
                .append("Privet device must contain privet info for")
                .append(" ").append(privetApi.getName()).append(" API call.")
                .append(" ").append("Defaulting to service info").toString());
        port = privetDevice.getPort();
      } else {
        Endpoints endpoints = privetDevice.getPrivetInfo().getEndpoints();
        if (endpoints == null) {
          Log.e(TAG, "Endpoints info is missing. " + "Defaulting to service info.");
          port = privetDevice.getPort();
        } else {
          if (INSECURE_APIS.contains(privetApi)) {
            port = endpoints.getHttpPort();
          } else {
            port = endpoints.getHttpsPort();
          }
        }
      }
    } else {
      port = privetDevice.getPort();
    }
    return port;
  }

  /**
   * Used to avoid hostname verification during HTTPS handshake.
   */
  private static class AcceptingHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
      return true;
    }
  }
}
