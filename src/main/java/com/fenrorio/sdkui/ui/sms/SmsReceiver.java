/*
 * Handles incoming SMS broadcasts by rebuilding each message from its PDUs and joining the bodies.
 * When the sender address holds the expected tag, it extracts a 3 or 4 digit code with OtpParser
 * and sends it on inside the app through LocalBroadcastManager. The sender check and the receive
 * date both come from the last PDU that parsed.
 */
package com.fenrorio.sdkui.ui.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SmsReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {

        String str = "";
        String dateString = "";
        Bundle bundle = intent.getExtras();  //---get the SMS message passed in---
        boolean isCitrusMsg = false;
        SmsMessage[] msgs = null;

        if (bundle == null) {
            return;
        }

        // The platform delivers raw message parts as an array of byte arrays under the "pdus" key.
        // A null array means there is nothing to read.
        Object[] smsObj = (Object[]) bundle.get("pdus");

        if (smsObj == null) {
            return;
        }

        msgs = new SmsMessage[smsObj.length];

        AppLogger.getInstance().logDebug("On Received Call " + msgs.length);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            try {

                // From Android M on, the format extra from the same bundle is passed so
                // createFromPdu picks the matching decoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String format = bundle.getString("format");
                    msgs[i] = SmsMessage.createFromPdu((byte[]) smsObj[i], format);
                } else {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) smsObj[i]);
                }

                // check for citrus sms
                isCitrusMsg = msgs[i].getOriginatingAddress().contains("-CITRUS");
                // get message string
                sb.append(msgs[i].getMessageBody());
                //get sms receive date
                dateString = formatDate(msgs[i].getTimestampMillis());
                // Each part body is followed by a newline, so parts "A" and "B" become "A\nB\n"
                // before the regex sees them.
                sb.append("\n");
            } catch (Exception e) {
                // A part that fails to parse is skipped, and the sender flag and date keep
                // whatever an earlier part set.
                AppLogger.getInstance().logException("Exception", e);
            }
            str = sb.toString();
        }

        // check for citrus message and also for non null string
        if (isCitrusMsg && !TextUtils.isEmpty(str)) {
            AppLogger.getInstance().logDebug("Sms String received");
            String verifyCode = OtpParser.extractOtp(context, str);
            if (OtpParser.isValidOtp(verifyCode)) {
                AppLogger.getInstance().logDebug("Final Sms String found");
                // Only receivers registered with this app's LocalBroadcastManager for this action
                // get the code and the yyyy-MM-dd date.
                Intent i = new Intent("OTP_SMS_RECEIVED");  //-- action to identify it in intentfilter
                i.putExtra("OTP_VALUE", verifyCode);
                i.putExtra("date_value", dateString);
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }
        }
    }

    public String formatDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        // Keeps only the calendar date in the device's default time zone and locale, so the time
        // of day is dropped.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(smsTime.getTime());
    }
}
