/*
 * Static helpers for the payment UI. They format card numbers and amounts, check user input
 * (amounts, IFSC codes, mobile numbers, email, auto-load limits), build rounded or outlined
 * backgrounds sized in dp, and show or hide the soft keyboard. Auto-load subscription state passes
 * through WalletSettings: saveSubscription writes a SubscriptionResponse there as JSON, and
 * isAutoLoadCard later parses it back to match a card by its last four digits. The class has no
 * fields, and every method is static, working only from its arguments, the Android context and
 * those shared singletons.
 */
package com.fenrorio.sdkui.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.widgets.OtpEditText;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentUtils {

    /**
     * Adds a space after each group of four characters except the last; the lookahead (?!$) keeps
     * a space from being added at the very end. For example, "4111111111111111" becomes "4111 1111
     * 1111 1111", and the 15-character "378282246310005" becomes "3782 8224 6310 005". A null
     * argument throws NullPointerException.
     */
    public static String formatCardNumber(String cardNumber) {
        return cardNumber.replaceAll("....(?!$)", "$0 ");
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        // Any exception here, including a failed cast or a null context, is logged instead of
        // thrown, so callers can hide the keyboard without guarding against errors.
        try {
            ((InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    windowToken, 0);
        } catch (Exception e) {
            AppLogger.getInstance().logException("Exception", e);
        }
    }

    public static String formatAmount(final double amount) {
        // The "#.##" pattern keeps at most two fraction digits and drops trailing zeros, so 10.0
        // gives "10" and 12.50 gives "12.5". The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(amount);
    }

    public static String formatAmountFloor(final double amount) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Flooring before formatting removes the fraction entirely. For example, 99.99 gives "99",
        // while -1.5 gives "-2" because floor rounds toward negative infinity.
        return df.format(Math.floor(amount));
    }

    public static void setRoundedBackground(int color, View view, Context context) {

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        // The 10 dp corner radius is converted to pixels for the device density, so corners look
        // the same size on every screen.
        shape.setCornerRadius(dpToPx(10, context));
        // View.setBackground exists only from API 16 (JELLY_BEAN) onward, so older devices fall
        // back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        } else {
            view.setBackgroundDrawable(shape);
        }
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating them. For example, 1 dp at density 2.625 is 2.625 + 0.5 = 3.125, which
        // becomes 3 rather than 2.
        return (int) (dp * density + 0.5F);
    }

    static boolean isValidEmail(String target) {
        // A null target returns false before matching. matches() requires the whole string to fit
        // the email pattern, not just part of it.
        return target != null && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus; in that case there is no window
        // token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder binder = view.getWindowToken();
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void fetchBalance(Context context) {
        CitrusClient citrusClient = CitrusClient.getInstance(context);

        // The request is asynchronous, so this method returns before the balance arrives. Both
        // outcomes are only logged; nothing is returned or stored for the caller.
        citrusClient.getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount amount) {
                logBalance(amount);

            }

            @Override
            public void error(CitrusError error) {
                AppLogger.getInstance().logDebug("Utils$ get Balance failure " + error.getMessage(), new Object[0]);
            }

            private void logBalance(Amount amount) {
                AppLogger.getInstance().logDebug("Utils$ get Balance success " + amount.getValue(), new Object[0]);
            }
        });
    }

    /**
     * The label is built from the temp_card_name string resource, filled with a type word and the
     * trailing digits. It replaces the default "Card Name" only for DEBIT or CREDIT card types. A
     * null cardOption, or any other card type, returns the default. The card number must be at
     * least four characters long, or substring throws.
     */
    public static String getCardName(CardOption cardOption, Context context) {

        String cardName = "Card Name";
        String cardNumber;
        String last4Digits;

        if (cardOption != null) {
            cardNumber = cardOption.getCardNumber();
            // AMEX cards take the last three characters and all others take the last four. For
            // example, "378282246310005" gives "005" and "4111111111111111" gives "1111".
            if (cardOption.getCardScheme() == CardOption.CardScheme.AMEX) {
                last4Digits = cardNumber.substring(cardNumber.length() - 3, cardNumber.length());
            } else {
                last4Digits = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            }
            if (cardOption.getCardType().equals(CardOption.CardType.DEBIT.getCardType())) {
                cardName = context.getString(R.string.temp_card_name, "Debit Card", last4Digits);
            } else if (cardOption.getCardType().equals(CardOption.CardType.CREDIT.getCardType())) {
                cardName = context.getString(R.string.temp_card_name, "Credit Card", last4Digits);
            }
        }
        return cardName;
    }

    /**
     * The default text "Card Name" is itself passed as the first format argument, so the result is
     * the template filled with "Card Name" and the last four characters. A null number returns
     * plain "Card Name". A number shorter than four characters makes substring throw.
     */
    public static String getCardNameFromNumber(String cardNumber, Context context) {
        String cardName = "Card Name";
        String cardNumString;

        if (cardNumber != null) {
            cardNumString = cardNumber.substring(cardNumber.length() - 4);
            cardName = context.getString(R.string.temp_card_name, cardName, cardNumString);
            return cardName;
        }
        return cardName;
    }

    public static boolean isValidIfscCode(String ifscCodeNumber) {
        // matches() requires the entire input to fit: four letters, the digit 0, then six word
        // characters (letters, digits or underscore). For example, "ABCD0123456" passes, while
        // "ABCD1123456" fails at the fifth character. A null input throws from matcher.
        Pattern pattern = Pattern.compile("[A-Z|a-z]{4}[0][\\d|\\w]{6}$");
        Matcher matcher;
        matcher = pattern.matcher(ifscCodeNumber);
        return matcher.matches();
    }

    public static boolean isValidAmount(String amount) {
        // Null or empty input returns false without parsing.
        if (!TextUtils.isEmpty(amount)) {
            try {
                // Input without a dot is parsed as an int, so "0" is rejected and "1" up to
                // MAX_AMOUNT is accepted. A whole number too large for an int throws
                // NumberFormatException, which the catch below turns into false.
                if (!amount.contains(".")) {
                    int postPaidAmount = Integer.parseInt(amount);
                    return postPaidAmount <= AppConstants.MAX_AMOUNT && postPaidAmount >= 1;

                } else {
                    // Input with a dot is parsed as a float, so "0.5" is rejected and "1.50" is
                    // accepted. Text that is not a number, such as "abc" or "1.2.3", ends in the
                    // catch and returns false.
                    float floatAmount = Float.parseFloat(amount);
                    return floatAmount <= AppConstants.MAX_AMOUNT && floatAmount >= 1;


                }
            } catch (NumberFormatException nfe) {
                return false;
            }
        } else {
            return false;
        }
    }

    static boolean isValidMobileNumber(String phoneNumber) {
        // The number must be exactly ten digits, the first being 9, 8 or 7. For example,
        // "9876543210" passes, while "6876543210" and "+919876543210" fail. Null input throws.
        return Pattern.compile("^[987]\\d{9}$").matcher(phoneNumber).matches();
    }

    public static String formatAmountString(String amount) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException;
        // neither is caught here. "100.50" comes back as "100.5".
        Double unformattedAmount = Double.parseDouble(amount);
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(unformattedAmount);
    }

    /**
     * This relies on saveSubscription having stored the subscription JSON. It returns false when
     * nothing is stored or the stored subscription has no card. Otherwise, a match needs both the
     * same last four characters as the given card and a status of exactly "Active".
     */
    public static boolean isAutoLoadCard(CardOption cardOption) {
        String cardNumberSubcriptionStr;
        String subscriptionResponseStr = WalletSettings.getInstance().getSubscriptionJson();
        if (TextUtils.isEmpty(subscriptionResponseStr)) return false;
        Gson gson = new Gson();
        SubscriptionResponse subscriptionResponse = gson.fromJson(subscriptionResponseStr, SubscriptionResponse.class);
        String subscriptionCard = subscriptionResponse.getCard();
        if (subscriptionCard == null) return false;
        // Whitespace is stripped so that a stored card saved with spaces, such as "4111 1111 1111
        // 1234", still ends in its digits "1234".
        subscriptionCard = subscriptionCard.replaceAll("\\s+", "");
        AppLogger.getInstance().logDebug("CardOption :" + cardOption.getCardNumber(), new Object[0]);
        AppLogger.getInstance().logDebug("AutoLoad Card :" + subscriptionCard, new Object[0]);
        cardNumberSubcriptionStr = subscriptionCard.substring(subscriptionCard.length() - 4, subscriptionCard.length());
        // The given card number must be non-null and at least four characters long, or this
        // substring throws.
        String cardOption4DigitInput = cardOption.getCardNumber().substring(cardOption.getCardNumber().length() - 4, cardOption.getCardNumber().length());
        return (cardNumberSubcriptionStr).equals(cardOption4DigitInput) && subscriptionResponse.getStatus().equals("Active");
    }

    /**
     * A non-null subscription stores its JSON and its load and threshold amounts as strings, and
     * enables auto-load. A null subscription clears all three to "" and disables auto-load, which
     * makes isAutoLoadCard return false through its empty check.
     */
    public static void saveSubscription(SubscriptionResponse subscription) {
        /* if subscription is not null then save the subscription and subscription settings**/
        if (subscription != null) {
            WalletSettings.getInstance().setAutoLoadEnabled(true);
            Gson gson = new Gson();
            String json = gson.toJson(subscription);
            AppLogger.getInstance().logDebug("Subscription Value :" + json, new Object[0]);
            WalletSettings.getInstance().setSubscriptionJson(json);
            WalletSettings.getInstance().setLoadAmount(String.valueOf(subscription.getLoadAmount()));
            WalletSettings.getInstance().setThresholdAmount(String.valueOf(subscription.getThresholdAmount()));
        } else { /* else set all the subscription values to empty and auto load to false*/

            WalletSettings.getInstance().setSubscriptionJson("");
            WalletSettings.getInstance().setLoadAmount("");
            WalletSettings.getInstance().setThresholdAmount("");
            WalletSettings.getInstance().setAutoLoadEnabled(false);
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so each call shows at most
     * one message. The null checks come first so that the later compareTo and getValueAsDouble
     * calls never see null. For example, threshold 600 with auto-load 550 fails the comparison,
     * and threshold 400 with auto-load 1000 fails the threshold minimum. A pair passes only if
     * auto-load is at least the threshold, the threshold is at least 500, and auto-load is between
     * 500 and 5000 inclusive.
     */
    public static boolean validateAutoloadAmounts(Activity activity, Amount autoLoadAmount, Amount thresholdAmount) {
        if (thresholdAmount == null) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_threshold_not_null), true);
            return false;
        }
        if (autoLoadAmount == null) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_autoload_not_null), true);
            return false;
        }
        if (autoLoadAmount.compareTo(thresholdAmount) < 0) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_autoload_should_not_less), true);
            return false;
        }
        if (thresholdAmount.getValueAsDouble() < Double.valueOf("500")) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_threshold_amt_notless_than_500), true);
            return false;
        }
        if (autoLoadAmount.getValueAsDouble() < Double.valueOf("500")) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_autoload_amt_notless_than_500), true);
            return false;
        }
        if (autoLoadAmount.getValueAsDouble() > Double.valueOf("5000")) {
            MessageUtils.showMessage(activity, activity.getString(R.string.validation_autoload_amt_notmore_than_5000), true);
            return false;
        }
        return true;
    }

    public static void showOtpKeyboard(FragmentActivity activity, final OtpEditText otpEditText) {
        // Making the field focusable in touch mode lets requestFocus succeed on touch devices. Any
        // keyboard tied to the field's window is hidden first, then the keyboard is shown again on
        // the focused field. requestFocus must come before showSoftInput because the input method
        // targets the focused view.
        otpEditText.setFocusableInTouchMode(true);
        otpEditText.setFocusable(true);
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = otpEditText.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder, 0);
        otpEditText.requestFocus();
        inputManager.showSoftInput(otpEditText, 0);
    }

    public static void showKeyboardDelayed(final Activity activity, final OtpEditText otpEditText) {
        // post defers the call until the view's message queue runs it. By then the field is
        // normally attached, so the input method can connect to it. SHOW_IMPLICIT marks this as a
        // request the user did not make explicitly.
        otpEditText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(otpEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * With stroke true, the fill is transparent and only an outline of strokeWidth dp is drawn in
     * color; otherwise the color fills the whole rectangle. The corner radius, in dp, is applied
     * only when corner is true, so square shapes ignore cornerRadius.
     */
    public static Drawable createShapeDrawable(
            Context context,
            int color,
            boolean stroke,
            int strokeWidth, int cornerRadius,
            boolean corner) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (stroke) {
            shape.setColor(Color.TRANSPARENT);
            shape.setStroke(dpToPx(strokeWidth, context), color);
        } else {
            shape.setColor(color);
        }
        if (corner) {
            shape.setCornerRadius(dpToPx(cornerRadius, context));
        }
        return shape;
    }

    public static StateListDrawable createStateDrawable(Context context, int grayColor) {
        // A StateListDrawable uses the first entry whose states match, in the order they were
        // added. Selected and checked states get a 1 dp outline in the theme's primary color. The
        // empty state array matches every state, so it must be added last to act as the gray
        // fallback.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},  createShapeDrawable(context,  getPrimaryColor(context), true, 1, 0, false));
        stateListDrawable.addState(new int[]{android.R.attr.state_checked},  createShapeDrawable(context,  getPrimaryColor(context), true, 1, 0, false));
        stateListDrawable.addState(new int[]{},  createShapeDrawable(context,  grayColor, true, 1, 0, false));
        return stateListDrawable;
    }

    public static int getPrimaryColor(Context context) {
        //Get primary color siliently
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference to a color resource is followed, so data holds the
        // color value itself. If the theme lacks the attribute, data keeps its default of 0.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    public static int getResourceColor(Context context, int resourceId) {
        return ContextCompat.getColor(context, resourceId);
    }


    public static String readIfscConfig(Context context) {
        String json = null;
        try {
            // Returns the whole asset as a UTF-8 string. If the asset can't be opened or read, the
            // error is logged and null is returned, so callers must handle null.
            InputStream is = context.getAssets().open("config-ifsc.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            AppLogger.getInstance().logException("JsonReadException", ex);
            return null;
        }
        return json;
    }

    /**
     * Names are compared case-insensitively against each full name in turn, and the first match
     * wins. Several names share a short name. A null or unlisted name falls through to "BANK",
     * because equalsIgnoreCase returns false for null.
     */
    public static String getBankShortName(String bankName) {
        String bankShortName;

        if ("AXIS Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "AXIS";
        } else if ("Andhra Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Andhra";
        } else if ("Bank of India".equalsIgnoreCase(bankName)) {
            bankShortName = "BOI";
        } else if ("Bank Of Baroda".equalsIgnoreCase(bankName)) {
            bankShortName = "BOB";
        } else if ("Bank of Maharashtra".equalsIgnoreCase(bankName)) {
            bankShortName = "BOM";
        } else if ("Catholic Syrian Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Catholic";
        } else if ("Central Bank of India".equalsIgnoreCase(bankName)) {
            bankShortName = "CBI";
        } else if ("Citibank".equalsIgnoreCase(bankName)) {
            bankShortName = "Citibank";
        } else if ("CITI Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "CITI";
        } else if ("Corporation Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "AXIS";
        } else if ("City Union Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "AXIS";
        } else if ("Canara Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Canara";
        } else if ("Cosmos Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Cosmos";
        } else if ("DEUTSCHE Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "DEUTSCHE";
        } else if ("DCB Bank Personal".equalsIgnoreCase(bankName)) {
            bankShortName = "DCB";
        } else if ("Federal Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Federal";
        } else if ("HDFC Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "HDFC";
        } else if ("IDBI Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "IDBI";
        } else if ("Indian Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Indian";
        } else if ("Indian Overseas Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "AXIS";
        } else if ("IndusInd Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "IndusInd";
        } else if ("ING VYSA".equalsIgnoreCase(bankName)) {
            bankShortName = "ING VYSA";
        } else if ("Kotak Mahindra Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Kotak";
        } else if ("ING Vysya Bank (now Kotak)".equalsIgnoreCase(bankName)) {
            bankShortName = "ING Vysya";
        } else if ("Karur Vysya Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Karur Vysya";
        } else if ("Karnataka Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Karnataka";
        } else if ("PNB Retail".equalsIgnoreCase(bankName)) {
            bankShortName = "PNB";
        } else if ("PNB Corporate".equalsIgnoreCase(bankName)) {
            bankShortName = "PNB";
        } else if ("SBI Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "SBI";
        } else if ("State Bank of Bikaner and Jaipur".equalsIgnoreCase(bankName)) {
            bankShortName = "SBBJ";
        } else if ("State Bank of Hyderabad".equalsIgnoreCase(bankName)) {
            bankShortName = "SBH";
        } else if ("State Bank of Mysore".equalsIgnoreCase(bankName)) {
            bankShortName = "SBM";
        } else if ("State Bank of Travancore".equalsIgnoreCase(bankName)) {
            bankShortName = "SBT";
        } else if ("State Bank of Patiala".equalsIgnoreCase(bankName)) {
            bankShortName = "SBP";
        } else if ("South Indian Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "AXIS";
        } else if ("Union Bank Of India".equalsIgnoreCase(bankName)) {
            bankShortName = "Union";
        } else if ("Union Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Union";
        } else if ("UCO Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "UCO";
        } else if ("United Bank of India".equalsIgnoreCase(bankName)) {
            bankShortName = "UBI";
        } else if ("Vijaya Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "Vijaya";
        } else if ("YES Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "YES";
        } else if ("ICICI Bank".equalsIgnoreCase(bankName)) {
            bankShortName = "ICICI";
        } else {
            bankShortName = "BANK";
        }

        return bankShortName;
    }
}
