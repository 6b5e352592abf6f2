package com.google.android.apps.gcd.discovery.net.http;

import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.ResponseConverter;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;

/**
 * Used to execute {@link RequestDescription}.
 */
public interface HttpRequestRunner {

  /**
   * Executes provided {@link RequestDescription} and returns result
   * as {@link Response}.
   * @param requestDescription Description of the request.
   * @param converter Converter used to convert the response.
   * @return Response of the request.
   */
  <TS> Response<TS> execute(
      RequestDescription requestDescription, ResponseConverter<TS> converter);
}
