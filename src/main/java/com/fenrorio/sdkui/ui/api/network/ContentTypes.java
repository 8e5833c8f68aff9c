/*
 * Holds the JSON content type that ApiRequest.Builder matches exactly.
 */
package com.fenrorio.sdkui.ui.api.network;

public interface ContentTypes {
    String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
}
