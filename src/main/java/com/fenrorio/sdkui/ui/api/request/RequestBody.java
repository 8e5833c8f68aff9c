/*
 * Holds request body content and a BodyType that tells ApiExecutor how to serialize it.
 */
package com.fenrorio.sdkui.ui.api.request;

public class RequestBody {
    private Object content;
    private BodyType type;

    public Object getContent() {
        return content;
    }

    public BodyType getType() {
        return type;
    }
}
