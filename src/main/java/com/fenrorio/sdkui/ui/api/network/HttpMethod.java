package com.fenrorio.sdkui.ui.api.network;

/**
 * Enums to define HTTP methods.
 */
public enum HttpMethod {
    /**
     * ApiExecutor maps these to Volley constants, with GET as its fallback.
     */
    GET, POST, PUT, DELETE
}
