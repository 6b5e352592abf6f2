package com.google.android.apps.gcd.discovery.utils.conversion;

import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;

/**
 * Converts a device's {@link PrivetError} to a {@link GcdError} whose reason is the Privet error
 * code. A request error body ({"error": {...}}) is unwrapped first.
 */
public class PrivetErrorToGcdErrorConverter implements Converter<PrivetError, GcdError> {

  @Override
  public GcdError convert(PrivetError in) throws GcdDiscoveryException {
    // An empty error body parses to null.
    if (in == null) {
      throw new GcdSerializationException("Privet error body is empty");
    }
    PrivetError error = in.getError() != null ? in.getError() : in;
    return GcdError.fromReason(error.getCode(), error.getMessage());
  }
}
