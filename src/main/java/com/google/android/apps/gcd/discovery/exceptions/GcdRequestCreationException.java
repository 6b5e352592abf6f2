/*
 * Public concrete subclass of GcdDiscoveryException with no state of its own; each of its three
 * constructors passes a message, a cause, or both straight to the base class.
 */
package com.google.android.apps.gcd.discovery.exceptions;

public class GcdRequestCreationException extends GcdDiscoveryException {
    public GcdRequestCreationException(String message) {
        super(message);
    }

    public GcdRequestCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public GcdRequestCreationException(Throwable cause) {
        super(cause);
    }
}
