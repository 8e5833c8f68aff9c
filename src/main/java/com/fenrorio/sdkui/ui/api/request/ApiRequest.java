/*
 * Describes one HTTP call: relative URL, method, headers, form params or body, body content type,
 * and the class to parse the response into. Instances come from Builder.build, which reads an
 * ApiEndpoint and decides which optional parts to keep; ApiExecutor then reads them through the
 * getters. Missing pieces are logged as warnings rather than rejected, so a built request can lack
 * headers, params or a body.
 */
package com.fenrorio.sdkui.ui.api.request;

import com.fenrorio.sdkui.ui.api.ApiEndpoint;
import com.fenrorio.sdkui.ui.api.network.ContentTypes;
import com.fenrorio.sdkui.ui.api.network.HttpMethod;
import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies details for the ApiRequest object.
 */
public class ApiRequest {
    private static final String TAG = ApiRequest.class.getSimpleName();
    /**
     * Relative path appended to the client's base URL; it may already have path arguments
     * formatted into it.
     */
    private String url;
    private Map<String, String> headers;
    private HttpMethod method;
    private Map<String, String> params;
    private RequestBody body;
    private String methodName;
    private String bodyContentType;
    private Class responseClass;
    /**
     * Default constructor for class.
     */
    ApiRequest() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Merges into any existing headers, so a repeated key overwrites the earlier value; a null map
     * is ignored.
     */
    public void putHeaders(Map<String, String> headers) {
        if (headers != null) {
            if (this.headers == null)
                this.headers = new HashMap<String, String>();

            this.headers.putAll(headers);
        }
    }

    /**
     * A pair with a null key or null value is dropped silently.
     */
    public void putHeader(String key, String value) {
        if (key != null && value != null) {
            if (headers == null) {
                headers = new HashMap<String, String>();
            }

            headers.put(key, value);
        }
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public Class getResponseClass() {
        return responseClass;
    }

    public RequestBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints only the method, path and response class, so headers, params and body stay out of
        // logs.
        StringBuilder sb = new StringBuilder();

        sb.append(method).append('|').append(url).append('|').append(responseClass);

        return sb.toString();
    }

    /**
     * Collects optional parts before build; only the endpoint is required, and everything else may
     * stay null.
     */
    public static class Builder {
        private String[] pathArgs;
        private Map<String, String> params;
        private ApiEndpoint endpoint;
        private RequestBody body;
        private String authorization;
        private Map<String, String> headers;

        public Builder(ApiEndpoint path) {
            this.endpoint = path;
        }

        /**
         * Adds request parameters to the {@link ApiRequest}
         */
        public Builder withParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * Adds the arguments that the endpoint's path takes as a format pattern.
         */
        public Builder withPathArgs(String... pathArgs) {
            this.pathArgs = pathArgs;
            return this;
        }

        /**
         * Adds the Authorization header's value.
         */
        public Builder withAuthorization(String authorization) {
            this.authorization = authorization;
            return this;
        }

        /**
         * Adds request headers to the {@link ApiRequest}
         */
        public Builder withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Returns null when no endpoint was given. Example: VERIFY_OTP with params and no headers
         * yields a POST to /oauth/token that keeps the params, and logs a missing-headers warning.
         */
        public ApiRequest build() {
            ApiRequest apiRequest = null;

            if (endpoint != null) {
                apiRequest = new ApiRequest();

                if (pathArgs != null) {
                    // The endpoint path acts as a format pattern, so a path like /users/%s with
                    // the args {"42"} becomes /users/42.
                    apiRequest.setUrl(String.format(endpoint.getPath(), pathArgs));
                } else {
                    apiRequest.url = endpoint.getPath();
                }

                final HttpMethod method = endpoint.getMethod();
                final String contentType = endpoint.getContentType();

                apiRequest.methodName = endpoint.name();
                apiRequest.method = endpoint.getMethod();
                apiRequest.responseClass = endpoint.getResponseClass();

                // The Authorization value goes in first, so an Authorization key in the header map
                // replaces it.
                if (headers != null || authorization != null) {
                    if (authorization != null) {
                        apiRequest.putHeader("Authorization", authorization);
                    }

                    if (headers != null) {
                        apiRequest.putHeaders(headers);
                    }
                } else {
                    AppLogger.getInstance().logWarning("%s.buildApi(): WARNING: No headers for %s", TAG, endpoint.getPath());
                }

                // A GET request never carries a content type, params or body, whatever the builder
                // was given.
                if (method != HttpMethod.GET) {
                    if (contentType == null) {
                        AppLogger.getInstance().logWarning("%s.buildApi(): WARNING: bodyContentType is null for httpMethod %s", TAG, method);
                    } else {
                        apiRequest.bodyContentType = contentType;

                        // Either input passes this check; the content type below decides which one
                        // is actually kept.
                        if (params == null && body == null) {
                            AppLogger.getInstance().logWarning("%s.buildApi(): WARNING: No body", TAG);
                        } else {
                            // Form encoding keeps the params and drops any body, and the JSON type
                            // keeps the body and drops the params. Any other content type keeps
                            // neither.
                            if (contentType.equals("application/x-www-form-urlencoded")) {
                                if (params == null) {
                                    AppLogger.getInstance().logWarning("%s.buildApi(): WARNING: params null for bodyContentType %s", TAG, contentType);
                                } else {
                                    apiRequest.params = params;
                                }
                            } else if (contentType.equals(ContentTypes.JSON_CONTENT_TYPE)) {
                                if (body == null) {
                                    AppLogger.getInstance().logWarning("%s.buildApi(): WARNING: body null for bodyContentType %s", TAG, contentType);
                                } else {
                                    apiRequest.body = body;
                                }
                            }
                        }
                    }
                }
            }

            return apiRequest;
        }
    }
}
