/*
 * Concrete checked subclass of GcdDiscoveryException with no fields; its three public constructors
 * forward a message, a message with a cause, or a bare cause to the base class.
 */
package com.google.android.apps.gcd.discovery.exceptions;

public class GcdSerializationException extends GcdDiscoveryException {
    public GcdSerializationException(String message) {
        super(message);
    }

    public GcdSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GcdSerializationException(Throwable cause) {
        super(cause);
    }
}
