package com.google.android.apps.gcd.discovery.data.responses;

/**
 * A unit of work that runs synchronously and reports its outcome as a {@link Response}.
 *
 * @param <T> The type of the success value.
 */
public interface Operation<T> {
  /**
   * Runs the operation. Failures are returned as an error response, not thrown.
   */
  Response<T> execute();
}
