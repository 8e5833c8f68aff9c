/*
 * Pulls a verification code out of SMS text and checks its shape. extractOtp applies a regex read
 * from string resources and returns its first capture group, or an empty string when nothing
 * matches. isValidOtp then accepts only 3 or 4 digits, so "4821" passes and "12345" fails.
 */
package com.fenrorio.sdkui.ui.sms;

import android.content.Context;

import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtpParser {

    /**
     * Public and not final, so other code can swap the pattern isValidOtp uses.
     */
    public static String pattern = "^[0-9]{3,4}$";

    public static String extractOtp(Context context, String message) {
        String otpValue = "";

            try {
                AppLogger.getInstance().logDebug("Message received");
                String codePattern = context.getString(R.string.message_verify_code_regex);
                AppLogger.getInstance().logDebug("Code Pattern : " + codePattern);
                Pattern p = Pattern.compile(codePattern);
                Matcher m = p.matcher(message);
                // find() must run before group(1). With no match, group(1) throws
                // IllegalStateException, which is caught below, and the empty default is returned.
                AppLogger.getInstance().logDebug("Found valaue : " + m.find());
                otpValue = m.group(1);
            } catch (IllegalStateException e1) {
                AppLogger.getInstance().logException("IllegalStateException", e1);
            } catch (NullPointerException e) {
                AppLogger.getInstance().logException("NullPointerException", e);
            }
            return otpValue;
    }

    public static boolean isValidOtp(String otp) {
        AppLogger.getInstance().logDebug("Pattern to Code Check : " + pattern);
        return otp.matches(pattern);
    }
}
