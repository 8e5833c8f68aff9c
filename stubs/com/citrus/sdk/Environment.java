// Stand-in for the payment SDK's Environment: the server address comes from a system property.
package com.citrus.sdk;

public enum Environment {
    SANDBOX, PRODUCTION;

    /** System property holding the base URL of the token endpoint (set by TokenServer.start). */
    public static final String BASE_URL_PROPERTY = "sdk.base.url";

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY);
    }
}
