package com.google.android.apps.gcd.discovery.net.data;

import android.net.Uri;
import android.os.Build;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.TrustManager;

/**
 * Class describing general request details such as parameters, headers,
 * endpoint paths and body.
 */
public class RequestDescription {

  /**
   * A new map is built on every call, so each instance and each setter call gets its own mutable
   * copy and no entries are shared between requests.
   */
  private static Map<String, String> createDefaultHeaderParams() {
    Map<String, String> headerParams = new HashMap<String, String>();
    // The device SDK level as a decimal string, for example "23".
    headerParams.put(Constants.Parameters.ANDROID_API, "" + Build.VERSION.SDK_INT);
    return headerParams;
  }

  /**
   * The default URL parameters are client=android.
   */
  private static Map<String, String> createDefaultUrlParams() {
    Map<String, String> headerParams = new HashMap<String, String>();
    headerParams.put(Constants.Parameters.CLIENT, Constants.ParameterValues.CLIENT_ANDROID);
    return headerParams;
  }

  private final Constants.RequestType requestType;
  private final String requestPath;
  private Map<String, String> headerParams = createDefaultHeaderParams();
  private Map<String, String> urlParams = createDefaultUrlParams();
  private boolean multipart = false;
  private Map<String, BodyParam> bodyParams =
      new HashMap<String, BodyParam>();
  private TrustManager trustManager;
  private HostnameVerifier hostnameVerifier;

  /**
   * Constructor.
   *
   * @param requestType The type of the request as GET or POST.
   * @param requestPath The HTTP request path.
   */
  public RequestDescription(Constants.RequestType requestType,
                            String requestPath) {
    this.requestType = Preconditions.checkNotNull(requestType);
    this.requestPath = Preconditions.checkNotNull(requestPath);
    // A null path fails above with NullPointerException. An empty path fails here with
    // IllegalArgumentException.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(requestPath));
  }

  /**
   * Constructor.
   *
   * @param requestType        The type of the request as GET or POST.
   * @param baseRequestPath    The base path for all APIs.
   * @param overrideApiVersion The path segment appended to the base path.
   */
  public RequestDescription(Constants.RequestType requestType,
                            String baseRequestPath,
                            String overrideApiVersion) {
    this(requestType,
        Uri.parse(baseRequestPath)
            .buildUpon()
            .appendPath(overrideApiVersion)
            .toString());
  }

  public Constants.RequestType getRequestType() {
    return requestType;
  }


  /**
   * Returns The HTTP request path.
   */
  public String getRequestPath() {
    return requestPath;
  }

  /**
   * Gets the map of HTTP header parameters.
   */
  public Map<String, String> getHeaderParams() {
    // This returns the live map. Changes made through it affect this request directly.
    return headerParams;
  }

  /**
   * Sets the map of HTTP header parameters. The parameters passed in here
   * are added on top of the default list of header parameters.
   */
  public void setHeaderParams(Map<String, String> headerParams) {
    Preconditions.checkNotNull(headerParams);
    // Any earlier custom headers are discarded: the map restarts from the defaults, then the given
    // entries are added. A given "Android-Api" key therefore replaces the default.
    this.headerParams = createDefaultHeaderParams();
    this.headerParams.putAll(headerParams);
  }

  /**
   * Gets the map of parameters included in the URL query or content body.
   */
  public Map<String, String> getUrlParams() {
    return urlParams;
  }

  /**
   * Sets the map of parameters included in the URL query or content body.
   * Usually the declared URL parameters are only included in the URL query
   * string or in the URL-encoded form body. Parameters passed in here are
   * the parameters inherent to a specific request. In addition to these
   * the application will add some generic URL parameters as well.
   */
  public void setUrlParams(Map<String, String> urlParams) {
    Preconditions.checkNotNull(urlParams);
    // Earlier custom parameters are discarded in the same way, and a given "client" key replaces
    // the default.
    this.urlParams = createDefaultUrlParams();
    this.urlParams.putAll(urlParams);
  }

  /**
   * Whether this is a multipart request.
   */
  public boolean isMultipart() {
    return multipart;
  }

  /**
   * Sets whether the request is multipart.
   */
  public void setMultipart(boolean multipart) {
    this.multipart = multipart;
  }

  /**
   * Gets the map of HTTP request body parameters if applicable.
   */
  public Map<String, BodyParam> getBodyParams() {
    return bodyParams;
  }

  /**
   * Sets the HTTP request body parameters if applicable. More than one
   * parameter makes the request multipart.
   */
  public void setBodyParams(Map<String, BodyParam> bodyParams) {
    Preconditions.checkNotNull(bodyParams);
    // The map is copied, so later changes to the caller's map do not reach this request. The
    // BodyParam objects themselves are shared.
    this.bodyParams = new HashMap<String, BodyParam>(bodyParams);
    // multipart is only ever switched on here. Zero or one body param leaves the current flag as
    // it is, including a true set earlier.
    if (this.bodyParams.size() > 1) {
      multipart = true;
    }
  }

  /**
   * @return the trustManager
   */
  public TrustManager getTrustManager() {
    return trustManager;
  }

  /**
   * @param trustManager the trustManager to set
   */
  public void setTrustManager(TrustManager trustManager) {
    this.trustManager = trustManager;
  }

  /**
   * @return the hostnameVerifier
   */
  public HostnameVerifier getHostnameVerifier() {
    return hostnameVerifier;
  }

  /**
   * @param hostnameVerifier the hostnameVerifier to set
   */
  public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
    this.hostnameVerifier = hostnameVerifier;
  }
}
