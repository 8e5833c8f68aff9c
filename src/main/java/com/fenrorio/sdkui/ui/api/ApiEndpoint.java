/*
 * Lists each remote call with its path, HTTP method, request content type and Gson response class,
 * which ApiRequest.Builder copies into each request it builds.
 */
package com.fenrorio.sdkui.ui.api;

import com.citrus.sdk.classes.AccessToken;
import com.fenrorio.sdkui.ui.api.network.HttpMethod;

/**
 * Available API endpoints
 */
public enum ApiEndpoint {
    /**
     * The form-encoded content type means build keeps only the params, so a VERIFY_OTP request
     * built without withParams is sent with no body.
     */
    VERIFY_OTP("/oauth/token", HttpMethod.POST, "application/x-www-form-urlencoded", AccessToken.class);

    private final String path;
    private final HttpMethod method;
    private final String contentType;
    private final Class responseClass;

    ApiEndpoint(String path, HttpMethod method, String contentType, Class responseClass) {
        this.path = path;
        this.method = method;
        this.contentType = contentType;
        this.responseClass = responseClass;
    }

    public String getPath() {
        return path;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public Class getResponseClass() {
        return responseClass;
    }
}
