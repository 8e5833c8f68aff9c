/*
 * Turns an ApiRequest into a Volley GsonRequest and queues it. The HTTP method is mapped to
 * Volley's constant, the URL joins the client's base URL with the request path, and any JSON or
 * string body is flattened to text. Success and error listeners route results back through the
 * owning BaseApi, which invokes the caller's callback. One shared instance wraps the shared
 * VolleyQueue, and every request gets the same tag and retry policy.
 */
package com.fenrorio.sdkui.ui.api.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.citrus.sdk.Callback;
import com.fenrorio.sdkui.ui.api.BaseApi;
import com.fenrorio.sdkui.ui.api.request.ApiRequest;
import com.fenrorio.sdkui.ui.api.request.GsonRequest;
import com.fenrorio.sdkui.ui.api.request.RequestBody;
import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class ApiExecutor {
    private static final String TAG = ApiExecutor.class.getSimpleName();
    /**
     * Created lazily by getInstance with double-checked locking; the first caller's context
     * decides which queue is used.
     */
    private static volatile ApiExecutor instance;
    private VolleyQueue queue;

    private ApiExecutor(Context context) {
        queue = VolleyQueue.getInstance(context);
    }

    public static ApiExecutor getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiExecutor.class) {
                if (instance == null) {
                    instance = new ApiExecutor(context);
                }
            }
        }

        return instance;
    }

    public void execute(final BaseApi baseApi,
                        final ApiRequest request,
                        final Callback callback) {

        // A null type makes the response parse into the endpoint's response class.
        execute(baseApi, request, null, callback);
    }

    private void execute(final BaseApi baseApi,
                         final ApiRequest request,
                         final Type type,
                         final Callback callback) {
        AppLogger.getInstance().logVerbose("%s.executeCustomObjectApi(): request=%s |type=%s | baseApi=%s", TAG, request, type, baseApi);
        final int method = toVolleyMethod(request.getMethod());
        final String url = buildUrl(baseApi, request);
        final String body = serializeBody(request);

        Request requestObject;
        // A null type picks the Class-based GsonRequest constructor; otherwise the reflective Type
        // constructor is used, which allows generic targets such as lists.
        if (type == null) {
            requestObject = new GsonRequest(
                    url,
                    request.getResponseClass(),
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    new com.android.volley.Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            AppLogger.getInstance().logVerbose("%s.executeCustomObjectApi().onResponse(): response = %s", TAG, response);
                            baseApi.notifySuccess(callback, response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The raw error body is read only for logging; handleVolleyError reads
                            // it again to build the CitrusError.
                            String errorBody;
                            if (error.networkResponse != null) {
                                errorBody = new String(error.networkResponse.data);
                            } else {
                                errorBody = error.toString();
                            }
                            AppLogger.getInstance().logError("%s.executeCustomObjectApi().error(): %s | %s", TAG, url, errorBody);
                            baseApi.handleVolleyError(callback, error);
                        }
                    }, body);
        } else {
            requestObject = new GsonRequest(
                    url,
                    type,
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    new com.android.volley.Response.Listener() {

                        @Override
                        public void onResponse(Object response) {
                            AppLogger.getInstance().logVerbose("%s.executeCustomObjectApi().onResponse(): response = %s", TAG, response);
                            baseApi.notifySuccess(callback, response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String errorBody;
                            if (error.networkResponse != null) {
                                errorBody = new String(error.networkResponse.data);
                            } else {
                                errorBody = error.toString();
                            }
                            AppLogger.getInstance().logError("%s.executeCustomObjectApi().error(): %s | %s", TAG, url, errorBody);
                            baseApi.handleVolleyError(callback, error);
                        }
                    }, body);
        }

        // A shared tag lets every request queued here be cancelled together through Volley's
        // cancelAll.
        requestObject.setTag("com.sdk.citrus.volley.TAG");

        // Set before add, so the dispatcher already has the policy when it runs the request.
        applyRetryPolicy(requestObject);

        queue.add(requestObject);
    }

    /**
     * Example: a base URL B and the path /oauth/token give B/oauth/token. A null or empty path
     * sends the request to the base URL itself.
     */
    private static String buildUrl(BaseApi baseApi, ApiRequest request) {
        String url;
        String endPoint = request.getUrl();
        if (endPoint == null || endPoint.isEmpty()) {
            url = baseApi.getBaseUrl();
        } else {
            StringBuilder sb = new StringBuilder();
            String endPointToAdd = request.getUrl();

            sb.append(baseApi.getBaseUrl()).append(endPointToAdd);
            url = sb.toString();
        }
        return url;
    }

    /**
     * GET is the fallback, so GET and any unlisted constant map to Request.Method.GET. The switch
     * needs a non-null method.
     */
    private static int toVolleyMethod(HttpMethod method) {
        int volMethod = Request.Method.GET;

        switch (method) {
            case POST:
                volMethod = Request.Method.POST;
                break;
            case PUT:
                volMethod = Request.Method.PUT;
                break;
            case DELETE:
                volMethod = Request.Method.DELETE;
                break;
        }

        return volMethod;
    }

    /**
     * Returns null when there is no body or its type is IMAGE, and GsonRequest then falls back to
     * the form params. JSON content must be a JSONObject and STRING content a String, or the casts
     * throw.
     */
    private static String serializeBody(ApiRequest request) {
        RequestBody body = request.getBody();
        String bodyJson = null;

        if (body != null) {
            switch (body.getType()) {
                case JSON:
                    bodyJson = ((JSONObject) body.getContent()).toString();
                    break;
                case STRING:
                    bodyJson = (String) body.getContent();
                    break;
            }
        }

        return bodyJson;
    }

    /**
     * 12500 ms is the initial socket timeout; the retry count and backoff multiplier are Volley's
     * defaults.
     */
    private Request<?> applyRetryPolicy(Request<?> request) {
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        12500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        return request;
    }
}
