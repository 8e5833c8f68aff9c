/*
 * Shows short user messages from an Activity as either a Toast or a Snackbar. It returns silently
 * when the activity is null or the message is empty.
 */
package com.fenrorio.sdkui.ui.utils;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.text.MessageFormat;

public class MessageUtils {

    private static void showToast(final Activity activity, final String message, final int duration) {
        if (activity == null)
            return;
        if (TextUtils.isEmpty(message))
            return;
        // The toast is built with the Application context and run through runOnUiThread, so
        // callers on background threads can use it.
        final Application application = activity.getApplication();

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(application, message, duration).show();
            }
        });
    }

    public static void showMessage(Activity hostActivity, String message, boolean useSnackbar) {
        if (hostActivity == null || message == null || TextUtils.isEmpty(message))
            return;

        if (useSnackbar) {
            // The Snackbar is anchored to the window's content root and shown on the calling
            // thread, unlike the toast path.
            View v = hostActivity.findViewById(android.R.id.content);
            Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();
        } else {
            showToast(hostActivity, message, Toast.LENGTH_LONG);
        }
    }

    public static void showShortMessage(Activity hostActivity, String message, boolean useSnackbar) {
        if (hostActivity == null || message == null || TextUtils.isEmpty(message))
            return;

        if (useSnackbar) {
            View v = hostActivity.findViewById(android.R.id.content);
            Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
        } else {
            showToast(hostActivity, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showFormattedMessage(Activity hostActivity, String msg, Object... args) {

        // MessageFormat fills numbered slots, so "Paid {0}" with 50 gives "Paid 50". The result is
        // always shown as a long toast.
        String formattedMessage = MessageFormat.format(msg, args);
        showToast(hostActivity, formattedMessage, Toast.LENGTH_LONG);
    }
}
