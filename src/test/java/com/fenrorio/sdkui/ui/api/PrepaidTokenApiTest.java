/*
 * Tests how PrepaidTokenApi turns Volley failures into CitrusError messages and status codes. It
 * also fetches a token from a local token server, once with the right one-time password and once
 * with a wrong one. A single recorder callback stores whatever it last received, a result object
 * or an error, in a one-element array that each check then reads.
 */
package com.fenrorio.sdkui.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.Environment;
import com.citrus.sdk.TokenServer;
import com.citrus.sdk.classes.AccessToken;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.ui.utils.AppConstants;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTokenApiTest {
    /**
     * Holds the last value given to the recorder; requestToken resets it to null so that polling
     * can tell when an answer has come.
     */
    private final Object[] result = new Object[1];
    private final Callback<Object> recorder = new Callback<Object>() {
        @Override
        public void success(Object o) {
            result[0] = o;
        }

        @Override
        public void error(CitrusError error) {
            result[0] = error;
        }
    };

    private PrepaidTokenApi api() {
        return PrepaidTokenApi.getInstance(RuntimeEnvironment.getApplication(), Environment.SANDBOX);
    }

    /**
     * handleVolleyError answers through the callback, so the error is read back from result.
     */
    private CitrusError toCitrusError(VolleyError volleyError) {
        api().handleVolleyError(recorder, volleyError);
        return (CitrusError) result[0];
    }

    private static NetworkResponse response(int status, String body) {
        return new NetworkResponse(status, body.getBytes(), Collections.<String, String>emptyMap(), false);
    }

    private static void assertError(String message, int status, CitrusError error) {
        assertEquals(message, error.getMessage());
        assertEquals(status, error.getStatusCode());
    }

    @Test
    public void mapsHttpErrorsToCitrusErrors() {
        // A 500 gets the fixed server message whatever the body says. A 401 uses error_description
        // ahead of errorMessage. A 400 with an empty error_description falls back to errorMessage.
        assertError(AppConstants.MSG_SERVER_ERROR, 500, toCitrusError(new ServerError(response(500, "{\"error_description\":\"x\"}"))));
        assertError("Bad code", 401, toCitrusError(new ServerError(response(401, "{\"error_description\":\"Bad code\",\"errorMessage\":\"y\"}"))));
        assertError("Too low", 400, toCitrusError(new ServerError(response(400, "{\"error_description\":\"\",\"errorMessage\":\"Too low\"}"))));
        // A body that is not JSON falls back to the error's own message and keeps the status.
        assertError("Bad gateway", 502, toCitrusError(new ServerError(response(502, "<html>")) {
            @Override
            public String getMessage() {
                return "Bad gateway";
            }
        }));
        // With no response the status is 0: the underlying exception's text is used, and with no
        // cause at all the generic message is used.
        assertError("timed out", 0, toCitrusError(new VolleyError(new IOException("timed out"))));
        assertError(AppConstants.MSG_GENERIC_ERROR, 0, toCitrusError(new VolleyError()));
    }

    @Test
    public void tokenForTheSentOtpAndTheServersErrorForAWrongOne() throws Exception {
        TokenServer server = new TokenServer();
        server.start();
        try {
            // Asks the client to send a password to this number, so the test server has one to
            // accept.
            CitrusClient.getInstance(RuntimeEnvironment.getApplication()).sendOneTimePassword("", "", "9876501234",
                    new Callback<CitrusUMResponse>() {
                        @Override
                        public void success(CitrusUMResponse response) {
                        }

                        @Override
                        public void error(CitrusError error) {
                            throw new AssertionError(error.getMessage());
                        }
                    });
            String otp = CitrusClient.getLastOneTimePassword("9876501234");
            assertNotNull(otp);

            requestToken(otp);
            assertTrue(String.valueOf(result[0]), result[0] instanceof AccessToken);

            // Prefixing x makes the password wrong, and the server's message comes back with 401.
            requestToken("x" + otp);
            assertError("Invalid one time password", 401, (CitrusError) result[0]);
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void requestToken(String otp) throws InterruptedException {
        result[0] = null;
        api().getPrepaidToken("id", "secret", "9876501234", otp, "onetimepass", (Callback) recorder);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
