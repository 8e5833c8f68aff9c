/*
 * Shared values for the UI: a color, two flow mode codes, an amount cap and fallback error texts,
 * all reassignable since none is final.
 */
package com.fenrorio.sdkui.ui.utils;

import android.graphics.Color;

public class AppConstants {

    public static int COLOR_BLACK = Color.BLACK;

    public static int MODE_WALLET = 0;
    public static int MODE_SHOPPING = 1;

    public static double MAX_AMOUNT = 5000;

    public static String MSG_SERVER_ERROR = "Internal Server Error Occurred.";
    public static String MSG_GENERIC_ERROR = "OOPS! Something Went Wrong!";
}
