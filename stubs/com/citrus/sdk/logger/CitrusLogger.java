// Stand-in for the payment SDK's CitrusLogger: only its log levels are used.
package com.citrus.sdk.logger;

public class CitrusLogger {
    public enum LogLevel {
        OFF, DEBUG
    }
}
