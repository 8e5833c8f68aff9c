package com.fenrorio.sdkui.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.Environment;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.api.PrepaidTokenApi;

@Keep
public class CitrusFlowManager {
    private static final String TAG = "CitrusFlowManager";

    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_MOBILE = "key_mobile";
    public static final String KEY_FLOW = "key_flow";
    public static final String KEY_AMOUNT = "key_amount";
    public static final String KEY_STYLE = "key_style";
    public static final String OVERRIDE_RESULT_SCREEN = "override_result_screen";

    /**
     * Set by initCitrusConfig; holds the value from its most recent call.
     */
    public static String billGenerator = "";

    public static String returnURL = "";

    /**
     * This method starts the Citrus UI activity in the shopping flow.
     *
     * @param context             callingActivity
     * @param email               emailId
     * @param phone               mobileNumber
     * @param amount              amount
     * @param style               stylesheet
     * @param overrideResultScreen result screen
     */
    public static void startShoppingFlowStyle(Context context, String email, String phone, String amount, int style, boolean
            overrideResultScreen) {
        if (validateDetails(context, email, phone)) {
            // "0", "0.00" and an amount that is not a plain decimal number, such as "abc" or
            // "1e3", show the empty-amount toast. Negative amounts pass.
            if (!TextUtils.isEmpty(amount) && amount.matches("-?\\d*\\.?\\d+") && Double.parseDouble(amount) != 0.0) {
                // startActivityForResult needs an Activity. Any other context only logs, and the
                // user sees nothing.
                if (context instanceof Activity) {
                    // The result comes back to the caller's onActivityResult with
                    // REQUEST_CODE_PAYMENT and the INTENT_EXTRA_TRANSACTION_RESPONSE extra key.
                    Intent citrusActivity = new Intent(context, CitrusUIActivity.class);
                    citrusActivity.putExtra(KEY_EMAIL, email);
                    citrusActivity.putExtra(KEY_MOBILE, phone);
                    citrusActivity.putExtra(KEY_FLOW, AppConstants.MODE_SHOPPING);
                    citrusActivity.putExtra(KEY_AMOUNT, amount);
                    citrusActivity.putExtra(KEY_STYLE, style);
                    citrusActivity.putExtra(OVERRIDE_RESULT_SCREEN, overrideResultScreen);
                    ((Activity) context).startActivityForResult(citrusActivity, REQUEST_CODE_PAYMENT);
                } else {
                    AppLogger.getInstance().logDebug(TAG, "Context passed should be activity context");
                }
            } else {
                Toast.makeText(context, context.getString(R.string.err_amount_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This method starts the Citrus UI activity in the shopping flow.
     *
     * @param context             callingActivity
     * @param email               emailId
     * @param phone               mobileNumber
     * @param amount              amount
     * @param overrideResultScreen result screen
     */
    public static void startShoppingFlow(Context context, String email, String phone, String amount, boolean overrideResultScreen) {
        // Same as startShoppingFlowStyle but without KEY_STYLE, so the UI falls back to its
        // default style.
        if (validateDetails(context, email, phone)) {
            if (!TextUtils.isEmpty(amount) && amount.matches("-?\\d*\\.?\\d+") && Double.parseDouble(amount) != 0.0) {
                if (context instanceof Activity) {
                    Intent citrusActivity = new Intent(context, CitrusUIActivity.class);
                    citrusActivity.putExtra(KEY_EMAIL, email);
                    citrusActivity.putExtra(KEY_MOBILE, phone);
                    citrusActivity.putExtra(KEY_FLOW, AppConstants.MODE_SHOPPING);
                    citrusActivity.putExtra(KEY_AMOUNT, amount);
                    citrusActivity.putExtra(OVERRIDE_RESULT_SCREEN, overrideResultScreen);
                    ((Activity) context).startActivityForResult(citrusActivity, REQUEST_CODE_PAYMENT);
                } else {
                    AppLogger.getInstance().logDebug(TAG, "Context passed should be activity context");
                }
            } else {
                Toast.makeText(context, context.getString(R.string.err_amount_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * This method takes user to wallet main screen activity.
     *
     * @param context callingActivity
     * @param email   emailId
     * @param phone   mobileNumber
     */
    public static void startWalletFlow(Context context, String email, String phone) {
        // Wallet flow uses MODE_WALLET and sends no amount, so no amount check runs here.
        if (validateDetails(context, email, phone)) {
            if (context instanceof Activity) {
                Intent citrusActivity = new Intent(context, CitrusUIActivity.class);
                citrusActivity.putExtra(KEY_EMAIL, email);
                citrusActivity.putExtra(KEY_MOBILE, phone);
                citrusActivity.putExtra(KEY_FLOW, AppConstants.MODE_WALLET);
                ((Activity) context).startActivityForResult(citrusActivity, REQUEST_CODE_PAYMENT);
            } else {
                AppLogger.getInstance().logDebug(TAG, "Context passed should be activity context");
            }
        }
    }

    /**
     * This method takes user to wallet main screen activity.
     *
     * @param context callingActivity
     * @param email   emailId
     * @param phone   mobileNumber
     * @param style stylesheet
     */
    public static void startWalletFlowStyle(Context context, String email, String phone, int style) {
        // Same as startWalletFlow, with KEY_STYLE added.
        if (validateDetails(context, email, phone)) {
            if (context instanceof Activity) {
                Intent citrusActivity = new Intent(context, CitrusUIActivity.class);
                citrusActivity.putExtra(KEY_EMAIL, email);
                citrusActivity.putExtra(KEY_MOBILE, phone);
                citrusActivity.putExtra(KEY_STYLE, style);
                citrusActivity.putExtra(KEY_FLOW, AppConstants.MODE_WALLET);
                ((Activity) context).startActivityForResult(citrusActivity, REQUEST_CODE_PAYMENT);
            } else {
                AppLogger.getInstance().logDebug(TAG, "Context passed should be activity context");
            }
        }
    }

    /**
     * Sets process-wide state: every later flow uses the style, credentials, environment, bill
     * generator and return URL from the last call.
     */
    public static void initCitrusConfig(String signUpId, String signUpSecret, String signInId, String signInSecret, int style, Context context, Environment env, String vanityUrl, String billGenerator, String returnUrl) {
        // Clears PrepaidTokenApi state for this env before the client is re-initialised with the
        // new credentials.
        PrepaidTokenApi.getInstance(context, env).clear();

        // Overwrites the global COLOR_BLACK with the caller's style for every later screen,
        // whatever the name suggests.
        AppConstants.COLOR_BLACK = style;

        CitrusClient client = CitrusClient.getInstance(context);
        // Auto OTP reading is switched on before init on every call.
        client.enableAutoOtpReading(true);
        client.init(signUpId, signUpSecret, signInId, signInSecret, vanityUrl, env);
        CitrusFlowManager.billGenerator = billGenerator;
        CitrusFlowManager.returnURL = returnUrl;
        // Assets are registered under the fixed key "PLUG_N_PLAY".
        AssetDownloadManager.getInstance().init(context,"PLUG_N_PLAY");
    }

    /**
     * This method checks if user details are entered correctly else shows an error message.
     *
     * @param ctx         Application Context
     * @param phoneNumber enter phone number
     * @param email       entered email id
     * @return True if details are valid, False otherwise.
     */
    private static boolean validateDetails(Context ctx, String email, String phoneNumber) {
        if (ctx == null) {
            AppLogger.getInstance().logDebug(TAG, "Empty Context");
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(ctx, ctx.getString(R.string.err_email_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PaymentUtils.isValidEmail(email)) {
            Toast.makeText(ctx, ctx.getString(R.string.email_not_valid), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(ctx, ctx.getString(R.string.err_phone_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PaymentUtils.isValidMobileNumber(phoneNumber)) {
            Toast.makeText(ctx, ctx.getString(R.string.err_phone_not_valid), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    //Request code when During Payment using CitrusFlow
    public static int REQUEST_CODE_PAYMENT = 10000;

    //Intent Key to get response from the Library
    public static String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";
    /**
     * Key under which a result value is passed back.
     */
    public static final String ARG_RESULT = "result";
}
