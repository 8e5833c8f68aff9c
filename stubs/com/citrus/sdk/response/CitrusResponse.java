// Stand-in for the payment SDK's CitrusResponse: a plain answer with a message and a status.
package com.citrus.sdk.response;

public class CitrusResponse {
    private final String message;
    private final Status status;

    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESSFUL, FAILED
    }
}
