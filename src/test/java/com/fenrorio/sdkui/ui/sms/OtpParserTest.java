/*
 * Checks that the OTP parser pulls a four-digit code out of an SMS text and returns an empty
 * string when there is none. It also checks that the validity test accepts that code but rejects
 * the empty string and a five-digit code.
 */
package com.fenrorio.sdkui.ui.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpParserTest {

    @Test
    public void extractsTheCodeFromAnSmsAndRejectsOtherText() {
        Context context = RuntimeEnvironment.getApplication();
        String otp = OtpParser.extractOtp(context, "4821 is your one time password to withdraw money");
        assertEquals("4821", otp);
        assertTrue(OtpParser.isValidOtp(otp));

        // A text with no code gives an empty string, not null.
        String none = OtpParser.extractOtp(context, "Your wallet was loaded");
        assertEquals("", none);
        assertFalse(OtpParser.isValidOtp(none));
        assertFalse(OtpParser.isValidOtp("12345"));
    }
}
