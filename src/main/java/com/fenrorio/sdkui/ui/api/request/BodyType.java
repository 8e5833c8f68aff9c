/*
 * Tells ApiExecutor how to turn RequestBody content into text.
 */
package com.fenrorio.sdkui.ui.api.request;

public enum BodyType {
    STRING,
    JSON,
    IMAGE
}
