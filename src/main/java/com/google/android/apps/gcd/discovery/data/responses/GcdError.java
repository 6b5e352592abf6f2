package com.google.android.apps.gcd.discovery.data.responses;

/**
 * Describes why an operation failed. Depending on the source it holds a message, a reason with a
 * message (a device error), an exception or an error code; the other fields stay unset.
 */
public class GcdError {
  /**
   * Code used when the error was not created from a code.
   */
  private static final int NO_CODE = 0;

  private final int code;
  private final String reason;
  private final String message;
  private final Exception e;

  private GcdError(int code, String reason, String message, Exception e) {
    this.code = code;
    this.reason = reason;
    this.message = message;
    this.e = e;
  }

  /**
   * Creates an error with a message.
   */
  public static GcdError fromMessage(String message) {
    return new GcdError(NO_CODE, null, message, null);
  }

  /**
   * Creates an error that wraps an exception.
   */
  public static GcdError fromException(Exception e) {
    return new GcdError(NO_CODE, null, null, e);
  }

  /**
   * Creates an error from a code, such as an HTTP status code.
   */
  public static GcdError fromCode(int code) {
    return new GcdError(code, null, null, null);
  }

  /**
   * Creates an error from a reason (a machine-readable error code, such as a Privet error code)
   * and a message.
   */
  public static GcdError fromReason(String reason, String message) {
    return new GcdError(NO_CODE, reason, message, null);
  }

  public int getCode() {
    return code;
  }

  public String getReason() {
    return reason;
  }

  public String getMessage() {
    return message;
  }

  public Exception getE() {
    return e;
  }

  @Override
  public String toString() {
    return "GcdError{code=" + code + ", reason=" + reason + ", message=" + message + ", e=" + e
        + "}";
  }
}
