/*
 * Wraps the Logger library behind one lazily created instance and forwards each call only while
 * the enabled flag is set. PPConfig.setLogLevel turns that flag off for the OFF level and on for
 * any other level.
 */
package com.fenrorio.sdkui.ui.utils;

import com.orhanobut.logger.Logger;

public class AppLogger {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AppLogger instance;
    private boolean enabled = true;

    public static AppLogger getInstance() {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null)
                    instance = new AppLogger();
            }
        }
        return instance;
    }

    private AppLogger() {
    }

    /**
     * Package-private, so only classes in this package, such as PPConfig, can switch logging.
     */
    void setEnabled(boolean loggable){
        this.enabled = loggable;
    }


    public void logDebug(String msg, Object... args) {
        if (enabled)
            Logger.d(msg, args);
    }

    public void logWarning(String msg, Object... args) {
        if (enabled)
            Logger.w(msg, args);
    }

    public void logInfo(String msg, Object... args) {
        if (enabled)
            Logger.i(msg, args);
    }

    public void logJson(String msg) {
        if (enabled)
            Logger.json(msg);
    }

    public void logError(String msg, Object... args) {
        if (enabled)
            Logger.e(msg, args);
    }

    public void logException(String msg, Exception exception) {
        if (enabled)
            Logger.e(msg, exception);
    }

    public void logVerbose(String msg, Object... args) {
        if (enabled)
            Logger.v(msg, args);
    }
}
