/*
 * Concrete checked subclass of GcdDiscoveryException with no extra state; each constructor
 * forwards a message, a cause, or both unchanged to the base.
 */
package com.google.android.apps.gcd.discovery.exceptions;

public class GcdUnsupportedException extends GcdDiscoveryException {
    public GcdUnsupportedException(String message) {
        super(message);
    }

    public GcdUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public GcdUnsupportedException(Throwable cause) {
        super(cause);
    }
}
