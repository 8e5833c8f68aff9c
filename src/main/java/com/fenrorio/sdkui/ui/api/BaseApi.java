/*
 * Shared base for API clients: each subclass names its base URL, and ApiExecutor calls back into
 * notifySuccess or handleVolleyError when a Volley request finishes. Both paths drop the result
 * silently when the callback is null. Error handling turns a Volley failure into a CitrusError.
 * That error carries a server-supplied message, a fixed constant, or the transport cause.
 */
package com.fenrorio.sdkui.ui.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.citrus.sdk.Callback;
import com.citrus.sdk.Environment;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.ui.utils.AppConstants;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi {
    final Context context;
    final Environment environment;

    BaseApi(Context context, Environment environment) {
        this.context = context;
        this.environment = environment;
    }

    /**
     * ApiExecutor appends the endpoint path to this value without adding a separator, so the two
     * must join cleanly.
     */
    public abstract String getBaseUrl();


    public <T> void notifySuccess(Callback callback, T obj) {
        if (callback != null) {
            callback.success(obj);
        }
    }


    /**
     * Example: a 400 response with body {"error_description":"bad otp"} yields CitrusError("bad
     * otp") with status code 400. A 500 always yields MSG_SERVER_ERROR, whatever its body.
     */
    public <T> void handleVolleyError(Callback callback, VolleyError error) {
        if (callback == null) {
            return;
        }
        CitrusError ce = null;
        NetworkResponse response = error.networkResponse;
        String message = error.getMessage();
        if (response != null) {
            int statusCode = response.statusCode;
            if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                ce = new CitrusError(AppConstants.MSG_SERVER_ERROR, CitrusResponse.Status.FAILED);
            } else {
                try {
                    String errResponse = new String(response.data);
                    JSONObject joError = new JSONObject(errResponse);

                    // error_description wins over errorMessage; if both are absent or empty, the
                    // Volley exception message is kept.
                    if (!TextUtils.isEmpty(joError.optString("error_description")))
                        message = joError.optString("error_description");
                    else if (!TextUtils.isEmpty(joError.optString("errorMessage")))
                        message = joError.optString("errorMessage");

                    ce = new CitrusError(message, CitrusResponse.Status.FAILED);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ce = new CitrusError(message, CitrusResponse.Status.FAILED);
                } catch (Exception e) {
                    e.printStackTrace();
                    ce = new CitrusError(AppConstants.MSG_GENERIC_ERROR, CitrusResponse.Status.FAILED);
                }
            }

            // Reached only when a response exists, so the HTTP status travels with every
            // server-side error.
            ce.setStatusCode(statusCode);
        } else {
            // No response means a transport failure such as a timeout or lost connection, so the
            // underlying cause's message is used.
            Throwable cause = error.getCause();
            if (cause != null)
                ce = new CitrusError(cause.getMessage(), CitrusResponse.Status.FAILED);
            else
                ce = new CitrusError(AppConstants.MSG_GENERIC_ERROR, CitrusResponse.Status.FAILED);
        }

        sendError(callback, ce);
    }

    private void sendError(Callback callback, CitrusError citrusError) {
        if (callback != null) {
            callback.error(citrusError);
        }
    }

}
