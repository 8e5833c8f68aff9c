/*
 * Checks both directions of GsonRequest. For the body sent, that is either form-encoded params or
 * a given JSON string. For a response, it is parsed into the target class, with a ParseError for a
 * body that is not JSON.
 */
package com.fenrorio.sdkui.ui.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.citrus.sdk.classes.AccessToken;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * Builds a POST to a local URL that parses into AccessToken; only the params and the raw body
     * vary between tests.
     */
    private static GsonRequest<AccessToken> request(Map<String, String> params, String body) {
        return new GsonRequest<AccessToken>("http://127.0.0.1/oauth/token", AccessToken.class, Request.Method.POST,
                null, params, "application/x-www-form-urlencoded", null, null, body);
    }

    @Test
    public void bodyIsTheEncodedFormOrTheJson() throws Exception {
        // A LinkedHashMap keeps the pairs in insertion order, so the encoded string can be
        // compared exactly.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", "asha rao@example.com");
        params.put("password", "12&3");
        // Spaces become +, @ becomes %40, and an & inside a value becomes %26 so that it cannot
        // split the pair.
        assertEquals("username=asha+rao%40example.com&password=12%263", new String(request(params, null).getBody(), "utf-8"));
        // A given body takes the place of the params and keeps a non-ASCII character intact in
        // UTF-8.
        assertEquals("{\"amount\":\"₹10\"}", new String(request(params, "{\"amount\":\"₹10\"}").getBody(), "utf-8"));
    }

    @Test
    public void parsesTheResponseIntoTheClass() {
        String json = "{\"access_token\":\"t1\",\"token_type\":\"bearer\",\"expires_in\":3600,\"scope\":\"prepaid\"}";
        Response<AccessToken> ok = request(null, null).parseNetworkResponse(new NetworkResponse(200, json.getBytes(),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false));
        // Serialising the parsed token gives back the same JSON, which shows that every field was
        // read.
        assertEquals(json, new Gson().toJson(ok.result));

        Response<AccessToken> bad = request(null, null).parseNetworkResponse(new NetworkResponse("<html>".getBytes()));
        assertFalse(bad.isSuccess());
        assertTrue(bad.error instanceof com.android.volley.ParseError);
    }
}
