package com.google.android.apps.gcd.discovery.data.responses;

import com.google.common.base.Preconditions;

/**
 * Result of an operation: either a success value or a {@link GcdError}.
 *
 * @param <T> The type of the success value.
 */
public class Response<T> {

  /**
   * Receives the result of an asynchronous operation.
   *
   * @param <T> The type of the success value.
   */
  public interface Callback<T> {
    void onResult(Response<T> result);
  }

  private final T success;
  private final GcdError error;

  private Response(T success, GcdError error) {
    this.success = success;
    this.error = error;
  }

  /**
   * Creates a successful response. The value may be null.
   */
  public static <T> Response<T> createSuccess(T success) {
    return new Response<T>(success, null);
  }

  /**
   * Creates a failed response.
   */
  public static <T> Response<T> createError(GcdError error) {
    return new Response<T>(null, Preconditions.checkNotNull(error));
  }

  /**
   * Returns true if the response was created by {@link #createSuccess}.
   */
  public boolean isSuccess() {
    return error == null;
  }

  /**
   * Returns the success value, null for a failed response.
   */
  public T getSuccess() {
    return success;
  }

  /**
   * Returns the error, null for a successful response.
   */
  public GcdError getError() {
    return error;
  }
}
