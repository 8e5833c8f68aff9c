// Stand-in for the payment SDK's CitrusUMResponse: the answer to a one-time-password request.
package com.citrus.sdk.classes;

public class CitrusUMResponse {
    private final String message;

    public CitrusUMResponse(String message) {
        this.message = message;
    }
}
