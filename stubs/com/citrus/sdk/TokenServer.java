// Stand-in for the payment SDK's prepaid token endpoint: a local HTTP server answering POST /oauth/token.
package com.citrus.sdk;

import com.citrus.sdk.classes.AccessToken;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the form POST that PrepaidTokenApi sends: 200 with an AccessToken as JSON when
 * grant_type is "onetimepass" and password is the OTP CitrusClient last sent to username,
 * otherwise 401 with {"error", "error_description"}.
 */
public class TokenServer {
    private HttpServer server;

    /** Starts on 127.0.0.1 and a free port, points Environment.getBaseUrl() here and returns that URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(Environment.BASE_URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(Environment.BASE_URL_PROPERTY);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, HttpURLConnection.HTTP_BAD_METHOD, error("invalid_request", "Use POST"));
            return;
        }
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String otp = CitrusClient.getLastOneTimePassword(form.get("username"));
        if (!"onetimepass".equals(form.get("grant_type"))) {
            send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, error("unsupported_grant_type", "Unsupported grant type"));
        } else if (otp == null || !otp.equals(form.get("password"))) {
            send(exchange, HttpURLConnection.HTTP_UNAUTHORIZED, error("invalid_grant", "Invalid one time password"));
        } else {
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), "bearer", 3600, "prepaid");
            send(exchange, HttpURLConnection.HTTP_OK, new Gson().toJson(token));
        }
    }

    private static String error(String error, String description) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("error", error);
        body.put("error_description", description);
        return new Gson().toJson(body);
    }

    /** "a=1&b=2" (the form GsonRequest writes) into a map. */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
