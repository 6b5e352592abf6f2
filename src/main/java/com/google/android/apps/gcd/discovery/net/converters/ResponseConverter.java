package com.google.android.apps.gcd.discovery.net.converters;

import com.google.android.apps.gcd.discovery.data.responses.Response;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Converts responses from the network to responses that this API can handle.
 *
 * @param <SuccessT> The type of Response that will be dealt with.
 */
public interface ResponseConverter<SuccessT> {
  /**
   * Decodes response stream.
   *
   * @param responseCode The HTTP response code return by the server.
   * @param headerFields The header fields returned by the server.
   * @param stream       The content to be decoded. It's an input
   *                     stream that should consist of a single part
   *                     or multiple parts for multipart messages.
   * @return The Response object that represents the response being decoded.
   */
  public Response<SuccessT> toResponse(
      int responseCode,
      Map<String, List<String>> headerFields,
      InputStream stream);
}
