/*
 * A Volley request whose response text is decoded with Gson into either a Class or a reflective
 * Type, depending on which constructor was used. ApiExecutor supplies the headers, form params,
 * content type and a prebuilt string body. Each one overrides Volley's default only when it is
 * non-null. Volley calls getHeaders and getBody while sending and parseNetworkResponse on its
 * network thread, then deliverResponse hands the parsed object to the listener.
 */
package com.fenrorio.sdkui.ui.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * Volley request whose response is parsed with Gson.
 *
 * @param <T> Generic type to be placed for Request
 */
public class GsonRequest<T> extends Request<T> {
    private final Gson gson = new Gson();
    /**
     * Exactly one of clazz and type is non-null, set by whichever constructor was used.
     */
    private final Class<T> clazz;
    private final Type type;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final String bodyContentType;
    private final Response.Listener<T> listener;
    private final String body;

    /**
     * ApiExecutor uses this constructor for Class targets such as AccessToken; it logs the URL and
     * class when created.
     */
    public GsonRequest(String url, Class<T> clazz, int method, Map<String, String> headers, Map<String, String> params, String bodyContentType,
                       Response.Listener<T> listener, Response.ErrorListener errListener, String body) {
        super(method, url, errListener);
        AppLogger.getInstance().logInfo("%s: URL = %s, class = %s", "GRequest", url, clazz);
        this.type = null;
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentType = bodyContentType;
        this.body = body;
    }

    public GsonRequest(String url, Type type, int method, Map<String, String> headers, Map<String, String> params, String bodyContentType,
                       Response.Listener<T> listener, Response.ErrorListener errListener, String body) {
        super(method, url, errListener);
        AppLogger.getInstance().logInfo("%s: url = %s, type = %s ", "GRequest", url, type);
        this.type = type;
        this.clazz = null;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentType = bodyContentType;
        this.body = body;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        if (headers == null) {
            return super.getHeaders();
        } else {
            AppLogger.getInstance().logInfo("%s.reqHeaders: %s", "GRequest", headers.keySet());
            return headers;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs only after parsing succeeds; ApiExecutor's listener then forwards the object to
        // BaseApi.notifySuccess.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        AppLogger.getInstance().logInfo("%s.response: for %s", "GRequest", getUrl());

        logResponseHeaders(response);

        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // used when none is given.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            AppLogger.getInstance().logInfo("%s.response: clazz = %s", "GRequest", clazz);
            AppLogger.getInstance().logJson(json);

            // Cache headers are parsed so Volley can honour the server's caching directives for
            // this response.
            if (clazz != null) {
                return Response.success(
                        gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (type != null) {
                return Response.success(
                        gson.fromJson(json, type),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            // Any other decoding failure is also reported as a ParseError. It reaches the error
            // listener and then BaseApi.handleVolleyError with a null networkResponse, so the
            // cause's message is used.
            return Response.error(new ParseError(e));
        }

        return null;
    }

    /**
     * Builds one multi-line log entry that lists every response header as key:value.
     */
    private void logResponseHeaders(NetworkResponse response) {
        Map<String, String> responseHeaders = response.headers;

        if (responseHeaders != null) {
            StringBuilder sb = new StringBuilder("GRequest");
            sb.append(".respHeaders").append("(): Total responseHeaders = ").append(responseHeaders.size()).append('\n');

            Set<String> keys = responseHeaders.keySet();
            for (String key : keys) {
                sb.append("Header = ").append(key).append(':').append(responseHeaders.get(key)).append('\n');
            }

            AppLogger.getInstance().logInfo(sb.toString());
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (params == null) {
            return super.getParams();
        }

        AppLogger.getInstance().logInfo("%s.getParams(): = %s", "GRequest", params.keySet());
        return params;
    }

    @Override
    public String getBodyContentType() {
        // Without an explicit type, Volley reports its own form-encoded default.
        if (bodyContentType == null) {
            return super.getBodyContentType();
        }

        AppLogger.getInstance().logInfo("%s.getBodyContentType(): %s", "GRequest", bodyContentType);
        return bodyContentType;
    }

    @Override
    public byte[] getBody() {
        try {
            if (body != null) {
                AppLogger.getInstance().logInfo("%s.getBody(): %s", "GRequest", body);
                return body.getBytes("utf-8");
            } else if (params != null) {
                String str = "";
                for (String key : params.keySet()) {
                    // Pairs are joined with & and URL-encoded in UTF-8, so {a: "x y", b: "1&2"}
                    // becomes a=x+y&b=1%262; pair order follows the map's iteration.
                    str += (str.isEmpty() ? "" : "&") + URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                }
                AppLogger.getInstance().logInfo("%s.getBody(): %s", "GRequest", params.keySet());
                return str.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
        }

        AppLogger.getInstance().logWarning("%s.getBody(): NULL for %s", "GRequest", getUrl());
        return null;
    }
}
