/*
 * Public concrete subclass of GcdDiscoveryException that adds nothing of its own; its constructors
 * hand a message, a cause, or both to the base, so callers can catch it alone or as the base type.
 */
package com.google.android.apps.gcd.discovery.exceptions;

public class GcdRequestExecutionException extends GcdDiscoveryException {
    public GcdRequestExecutionException(String message) {
        super(message);
    }

    public GcdRequestExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public GcdRequestExecutionException(Throwable cause) {
        super(cause);
    }
}
