package com.google.android.apps.gcd.discovery.utils.conversion;

import com.google.android.apps.gcd.discovery.exceptions.GcdDiscoveryException;

/**
 * Converts a value of one type to another.
 *
 * @param <F> The type to convert from.
 * @param <T> The type to convert to.
 */
public interface Converter<F, T> {
  T convert(F in) throws GcdDiscoveryException;
}
