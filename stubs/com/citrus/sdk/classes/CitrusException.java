// Stand-in for the payment SDK's CitrusException: a payment request that cannot be built.
package com.citrus.sdk.classes;

public class CitrusException extends Exception {
    public CitrusException(String message) {
        super(message);
    }
}
