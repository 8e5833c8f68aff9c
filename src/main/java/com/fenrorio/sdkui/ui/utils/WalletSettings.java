package com.fenrorio.sdkui.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wallet values kept in SharedPreferences: the auto-load subscription (as JSON) and its amounts,
 * and the saved cashout account. Amounts nothing has stored read as "500", which passes
 * PaymentUtils.validateAutoloadAmounts as both the auto-load and the threshold amount.
 */
public class WalletSettings {
    private static final String DEFAULT_AMOUNT = "500";
    private static WalletSettings instance;
    private final SharedPreferences preferences;

    private WalletSettings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("wallet_settings", Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        if (instance == null)
            instance = new WalletSettings(context);
    }

    /** Null until initialize has been called. */
    public static WalletSettings getInstance() {
        return instance;
    }

    public String getSubscriptionJson() {
        return preferences.getString("subscription_json", "");
    }

    public void setSubscriptionJson(String json) {
        preferences.edit().putString("subscription_json", json).apply();
    }

    /** The auto-load response is the stored subscription. */
    public void setAutoLoadResponse(String json) {
        setSubscriptionJson(json);
    }

    public void setAutoLoadEnabled(boolean enabled) {
        preferences.edit().putBoolean("autoload_enabled", enabled).apply();
    }

    public String getLoadAmount() {
        return preferences.getString("load_amount", DEFAULT_AMOUNT);
    }

    public void setLoadAmount(String amount) {
        preferences.edit().putString("load_amount", amount).apply();
    }

    public String getThresholdAmount() {
        return preferences.getString("threshold_amount", DEFAULT_AMOUNT);
    }

    public void setThresholdAmount(String amount) {
        preferences.edit().putString("threshold_amount", amount).apply();
    }

    /** The amount the subscription loads. */
    public String getAutoLoadAmount() {
        return getLoadAmount();
    }

    /**
     * The stored load and threshold amounts, which AutoLoadCardsListFragment sets up auto-load
     * with; the default when nothing (or "") is stored.
     */
    public String getLoadAmountOrDefault() {
        String amount = getLoadAmount();
        return amount.isEmpty() ? DEFAULT_AMOUNT : amount;
    }

    public String getThresholdAmountOrDefault() {
        String amount = getThresholdAmount();
        return amount.isEmpty() ? DEFAULT_AMOUNT : amount;
    }

    public void saveAccount(String holderName, String accountNo, String ifscCode) {
        preferences.edit().putString("account_holder", holderName).putString("account_no", accountNo)
                .putString("account_ifsc", ifscCode).apply();
    }
}
