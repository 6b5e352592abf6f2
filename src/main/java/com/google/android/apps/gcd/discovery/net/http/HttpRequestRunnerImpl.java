/*
 * Sends one HTTP request built from a RequestDescription and passes the status code, headers and
 * body stream to a converter supplied by the caller. execute asks openUrlConnection for a
 * configured connection. That method builds the URL with query parameters, sets timeouts, applies
 * any HTTPS hostname verifier and trust manager, sets headers, and writes a single or multipart
 * body for non-GET requests. IOException and GcdDiscoveryException are returned as error Responses
 * instead of being thrown. A connection that was opened is disconnected in the finally block.
 */
package com.google.android.apps.gcd.discovery.net.http;

import android.net.Uri;

import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.exceptions.GcdRequestExecutionException;
import com.google.android.apps.gcd.discovery.net.converters.ResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.BodyParam;
import com.google.android.apps.gcd.discovery.net.data.Constants;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class HttpRequestRunnerImpl implements HttpRequestRunner {
  /**
   * Both timeouts are in milliseconds. A connect or read that takes longer than 5 seconds throws
   * an IOException, which execute turns into an error Response.
   */
  private static final int HTTP_CONNECTION_TIMEOUT = 5000;
  private static final int HTTP_READ_TIMEOUT = 5000;

  /**
   * The range is inclusive. For example, 204 reads the input stream, while 304 or 404 read the
   * error stream.
   */
  private static final int MIN_HTTP_SUCCESS_CODE = 200;
  private static final int MAX_HTTP_SUCCESS_CODE = 299;

  /**
   * Because the method is synchronized on the instance, requests sent through the same runner
   * never overlap.
   */
  @Override
  public synchronized <SuccessT> Response<SuccessT> execute(RequestDescription request,
      ResponseConverter<SuccessT> successResponseConverter) {
    Preconditions.checkNotNull(request);
    HttpURLConnection urlConnection = null;
    try {
      urlConnection = openUrlConnection(request);
      // For GET the connection has not been connected yet, so getResponseCode connects it, sends
      // the request and blocks until the status line arrives.
      int responseCode = urlConnection.getResponseCode();
      InputStream inputStream;
      if (isSuccessCode(responseCode)) {
        inputStream = urlConnection.getInputStream();
      } else {
        inputStream = urlConnection.getErrorStream();
        // getErrorStream() may return null even when the responseCode indicates an error. In
        // this case, the getHeaderFields() contains the information about the actual error.
      }
      // The converter has to read the stream inside toResponse, because the finally block
      // disconnects the connection right after it returns.
      return successResponseConverter.toResponse(
          responseCode, urlConnection.getHeaderFields(), inputStream);
    } catch (IOException ioException) {
      // Checked failures end here as error Responses. Unchecked ones still propagate, such as a
      // failed Preconditions check or an exception from the converter.
      return Response.createError(GcdError.fromException(ioException));
    } catch (GcdDiscoveryException gcdDiscoveryException) {
      return Response.createError(GcdError.fromException(gcdDiscoveryException));
    } finally {
      // urlConnection is null only when openUrlConnection threw before returning.
      if (urlConnection != null) {
        closeUrlConnection(urlConnection);
      }
    }
  }

  /**
   * Opens and configures a URL connection for the given request. For non-GET requests the body
   * is written and the connection is established.
   */
  private HttpURLConnection openUrlConnection(RequestDescription request)
      throws IOException, GcdRequestExecutionException {
    URL requestUrl = getRequestUrl(request);
    // openConnection does not connect yet. Timeouts, TLS settings, headers and the request method
    // all have to be set before connecting.
    HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
    connection.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
    connection.setReadTimeout(HTTP_READ_TIMEOUT);
    // These settings apply only to https URLs. Plain http skips both the verifier and the trust
    // manager.
    if (connection instanceof HttpsURLConnection) {
      HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;

      if (request.getHostnameVerifier() != null) {
        httpsConnection.setHostnameVerifier(request.getHostnameVerifier());
      }

      if (request.getTrustManager() != null) {
        try {
          // Each request gets a new TLS context that holds only the request's trust manager. No
          // key managers are given, so no client certificate is offered, and the default
          // SecureRandom is used.
          SSLContext sslContext = SSLContext.getInstance("TLS");
          sslContext.init(null, new TrustManager[] { request.getTrustManager() }, null);

          httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
          // Both security exceptions are wrapped in GcdRequestExecutionException, which execute
          // maps to an error Response.
          throw new GcdRequestExecutionException("Could not initialize secure connection",
              noSuchAlgorithmException);
        } catch (KeyManagementException keyManagementException) {
          throw new GcdRequestExecutionException("Could not initialize secure connection",
              keyManagementException);
        }
      }
    }

    // Headers must be added before the connection connects, and for POST the body writing below
    // connects it.
    addHeaderParams(request, connection);

    connection.setDoInput(true);
    // Every request type other than GET is sent as POST.
    if (request.getRequestType() == Constants.RequestType.GET) {
      connection.setRequestMethod("GET");
    } else {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      addBodyEntries(connection, request);
      connection.connect();
    }

    return connection;
  }

  private void closeUrlConnection(HttpURLConnection urlConnection) {
    if (urlConnection != null) {
      urlConnection.disconnect();
    }
  }

  private void addHeaderParams(RequestDescription request, HttpURLConnection connection) {
    // setRequestProperty replaces any earlier value for the same key, so each header name carries
    // a single value.
    for (Map.Entry<String, String> headerEntry : request.getHeaderParams().entrySet()) {
      connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
    }
  }

  private URL getRequestUrl(RequestDescription request) throws MalformedURLException{
    Uri.Builder uriBuilder = Uri.parse(request.getRequestPath()).buildUpon();
    for (Map.Entry<String, String> paramsEntry : request.getUrlParams().entrySet()) {
      if (!paramsEntry.getValue().isEmpty()) {
        uriBuilder.appendQueryParameter(paramsEntry.getKey(), paramsEntry.getValue());
      }
    }
    return new URL(uriBuilder.build().toString());
  }

  private void addBodyEntries(HttpURLConnection connection, RequestDescription request)
      throws IOException {
    // An empty body still sends an explicit Content-Length of 0.
    if (request.getBodyParams().isEmpty()) {
      connection.setRequestProperty("Content-Length", "0");
    } else {
      Map<String, BodyParam> bodyEntries = request.getBodyParams();
      if (request.isMultipart()) {
        addMultipartBodyEntries(connection, bodyEntries);
      } else {
        // A non-multipart request must carry exactly one body entry, or an
        // IllegalArgumentException leaves execute. Only that entry's content is sent; its key is
        // not used.
        Preconditions.checkArgument(bodyEntries.size() == 1);
        String firstEntryKey = bodyEntries.keySet().iterator().next();
        addSinglePartBodyEntry(connection, bodyEntries.get(firstEntryKey));
      }
    }
  }

  private void addSinglePartBodyEntry(HttpURLConnection connection, BodyParam element)
      throws IOException {
    Preconditions.checkNotNull(element);
    // The bytes are copied as they are, and this path sets no Content-Type of its own.
    ByteStreams.copy(element.getContent(), connection.getOutputStream());
  }

  private void addMultipartBodyEntries(HttpURLConnection connection,
      Map<String, BodyParam> bodyMap) throws IOException {
    if (!bodyMap.isEmpty()) {
      String newLine = "\r\n";
      long timeStamp = System.currentTimeMillis();
      // The boundary is derived from the current time in milliseconds. For example, a time of 1000
      // gives "__1000__".
      String boundary = "__" + timeStamp + "__";
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
      // The PrintWriter wraps the same output stream that receives the raw content copies. It is
      // flushed before each copy so part headers and content bytes reach the stream in order.
      PrintWriter writer = new PrintWriter(
          new OutputStreamWriter(connection.getOutputStream()), true);

      for (Map.Entry<String, BodyParam> entry : bodyMap.entrySet()) {
        String entryKey = entry.getKey();
        // A filename attribute is added only when the entry has a non-empty title.
        String contentDisposition = "Content-Disposition: form-data; name=\"" + entryKey + "\"";
        if (!Strings.isNullOrEmpty(entry.getValue().getTitle())) {
          contentDisposition += "; filename=\"" + entry.getValue().getTitle() + "\"";
        }

        // Each part is the boundary line, Content-Disposition, Content-Type and
        // Content-Transfer-Encoding, then a blank line, then the raw content bytes.
        writer.append("--" + boundary).append(newLine).append(contentDisposition).append(newLine)
            .append("Content-Type: " + entry.getValue().getContentType()).append(newLine)
            .append("Content-Transfer-Encoding: binary").append(newLine).append(newLine).flush();

        ByteStreams.copy(entry.getValue().getContent(), connection.getOutputStream());
        writer.append(newLine).flush();
      }
      // The closing delimiter is "--" + boundary + "--". Closing the writer also closes the
      // connection's output stream, which ends the body.
      writer.append(newLine).append("--" + boundary + "--").append(newLine).close();
    } else {
      connection.setRequestProperty("Content-Length", "0");
    }
  }

  private boolean isSuccessCode(int httpResponseCode) {
    return MIN_HTTP_SUCCESS_CODE <= httpResponseCode
        && httpResponseCode <= MAX_HTTP_SUCCESS_CODE;
  }
}
