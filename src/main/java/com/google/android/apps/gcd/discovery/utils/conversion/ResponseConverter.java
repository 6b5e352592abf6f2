package com.google.android.apps.gcd.discovery.utils.conversion;

import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.common.base.Preconditions;

/**
 * Converts the success value of a {@link Response} with a {@link Converter}. An error response
 * keeps its error; a failed conversion becomes an error response.
 *
 * @param <F> The success type to convert from.
 * @param <T> The success type to convert to.
 */
public class ResponseConverter<F, T> {

  private final Converter<F, T> converter;

  public ResponseConverter(Converter<F, T> converter) {
    this.converter = Preconditions.checkNotNull(converter);
  }

  public Response<T> convert(Response<F> response) {
    if (!response.isSuccess()) {
      return Response.createError(response.getError());
    }
    try {
      return Response.createSuccess(converter.convert(response.getSuccess()));
    } catch (GcdDiscoveryException e) {
      return Response.createError(GcdError.fromException(e));
    }
  }
}
