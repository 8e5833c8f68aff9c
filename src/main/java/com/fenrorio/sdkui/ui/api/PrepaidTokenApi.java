/*
 * Requests an OAuth access token by posting client and user credentials as form fields to the
 * VERIFY_OTP endpoint. The parsed AccessToken or a CitrusError is delivered through the caller's
 * callback. A single process-wide instance holds the application context, the environment and the
 * shared ApiExecutor. clear drops that instance, so the next getInstance call builds a fresh one.
 */
package com.fenrorio.sdkui.ui.api;

import android.content.Context;

import com.citrus.sdk.Callback;
import com.citrus.sdk.Environment;
import com.citrus.sdk.classes.AccessToken;
import com.fenrorio.sdkui.ui.api.network.ApiExecutor;
import com.fenrorio.sdkui.ui.api.request.ApiRequest;
import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Client for the prepaid OAuth token API.
 */
public class PrepaidTokenApi extends BaseApi {
    private static volatile PrepaidTokenApi instance = null;
    private final ApiExecutor executor;

    /**
     * Double-checked locking on the volatile field; the context and environment of the first call
     * are kept, and later arguments are ignored until clear runs.
     */
    public static PrepaidTokenApi getInstance(Context context, Environment environment) {
        if (instance == null) {
            synchronized (PrepaidTokenApi.class) {
                if (instance == null) {
                    instance = new PrepaidTokenApi(context, environment);
                }
            }
        }

        return instance;
    }

    private PrepaidTokenApi(Context context, Environment environment) {
        // Keeping the application context stops the singleton from holding on to an Activity for
        // its whole life.
        super(context.getApplicationContext(), environment);
        executor = ApiExecutor.getInstance(this.context);
    }

    /**
     * Returns at once; the callback runs later, when Volley delivers the response or error.
     */
    public void getPrepaidToken(String clientId, String clientSecret, String username, String password, String grantType,
                                final Callback<AccessToken> cb) {
        ApiRequest request = buildTokenRequest(clientId, clientSecret, username, password, grantType);

        executor.execute(this, request, cb);
    }

    /**
     * Builds the OAuth token request for the given credentials.
     */
    private ApiRequest buildTokenRequest(String clientId, String clientSecret, String username, String password, String grantType) {
        AppLogger.getInstance().logInfo("%s.getPrepaidTokenApi(final clientId , clientSecret, username, password, grantType)", "PlugPlayApiClient");
        // Five form fields. A null value is sent as the text null, because GsonRequest encodes
        // String.valueOf of each value.
        Map<String, String> params = new HashMap<String, String>(5);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("username", username);
        params.put("password", password);
        params.put("grant_type", grantType);
        ApiRequest apiRequest = new ApiRequest.Builder(ApiEndpoint.VERIFY_OTP).withParams(params).build();
        return apiRequest;
    }

    private static void resetInstance() {
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    public void clear() {
        resetInstance();
    }

}
