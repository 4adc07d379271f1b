/*
 * Stand-in for IronSource's error (IronSource's SDK is not served here). getErrorMessage() is its
 * message.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
