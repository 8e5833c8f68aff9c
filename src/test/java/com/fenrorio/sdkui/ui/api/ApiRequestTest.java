/*
 * Checks what ApiRequest.Builder produces: the URL, method and content type taken from an
 * endpoint, the params and headers passed through, the authorization added as a header, and null
 * when no endpoint is given.
 */
package com.fenrorio.sdkui.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.fenrorio.sdkui.ui.api.network.HttpMethod;
import com.fenrorio.sdkui.ui.api.request.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ApiRequestTest {

    @Test
    public void formEndpointCarriesTheParamsAndNoBody() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "onetimepass");
        ApiRequest request = new ApiRequest.Builder(ApiEndpoint.VERIFY_OTP).withParams(params).build();

        assertEquals("/oauth/token", request.getUrl());
        assertEquals(HttpMethod.POST, request.getMethod());
        assertEquals("application/x-www-form-urlencoded", request.getBodyContentType());
        // The same map instance comes back, not a copy.
        assertSame(params, request.getParams());
        assertNull(request.getBody());
        // With no headers or authorization given, the headers stay null rather than becoming an
        // empty map.
        assertNull(request.getHeaders());
    }

    @Test
    public void authorizationAndHeadersGoIntoTheRequest() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        ApiRequest request = new ApiRequest.Builder(ApiEndpoint.VERIFY_OTP).withAuthorization("Bearer t1").withHeaders(headers).build();

        // The authorization value lands under the Authorization key, beside the headers that were
        // passed in.
        assertEquals("Bearer t1", request.getHeaders().get("Authorization"));
        assertEquals("application/json", request.getHeaders().get("Accept"));
    }

    @Test
    public void noEndpointBuildsNothing() {
        assertNull(new ApiRequest.Builder(null).build());
    }
}
