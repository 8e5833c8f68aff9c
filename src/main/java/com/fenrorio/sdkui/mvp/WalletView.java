package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

/**
 * CVV screen contract. Load money, split payment and auto-load each have their own success and
 * error pair. showWalletMessage takes text while updateProgressMessage takes an int. setupAutoLoad
 * receives the load amount as an Amount alongside the option.
 */
public interface WalletView extends BaseView {

    /**
     * Load money success.
     *
     * @param transactionResponse Transaction Response.
     */
    void onLoadMoneySuccess(TransactionResponse transactionResponse);

    /**
     * Load money error.
     *
     * @param error Citrus Error.
     */
    void onLoadMoneyError(CitrusError error);

    /**
     * Show wallet message.
     *
     * @param walletMessage message to be shown.
     */
    void showWalletMessage(String walletMessage);

    /**
     * Show No Internet Error.
     */
    void showNoInternetError();

    /**
     * Hide the keyboard.
     */
    void hideKeyboard();

    /**
     * Pay with the card through the host.
     *
     * @param cardOption Card Option.
     */
    void payWithCard(CardOption cardOption);

    /**
     * Split payment success.
     *
     * @param response Transaction Response.
     */
    void onSplitPaymentSuccess(TransactionResponse response);

    /**
     * Split payment error.
     *
     * @param error Error to be shown.
     */
    void onSplitPaymentError(CitrusError error);

    /**
     * Update the progress message.
     *
     * @param message Status Message to be shown.
     */
    void updateProgressMessage(int message);

    /**
     * Auto-load deactivate error.
     *
     * @param error Error to be shown.
     */
    void onAutoLoadDeactivateError(CitrusError error);

    /**
     * Auto-load subscribed.
     *
     * @param response Subscription Response.
     */
    void onAutoLoadSubscribed(SubscriptionResponse response);

    /**
     * Auto-load Error.
     *
     * @param error Citrus Error.
     */
    void onAutoLoadError(CitrusError error);

    /**
     * Set up auto-load with the card.
     *
     * @param option     Payment Option to set it up with.
     * @param loadAmount Amount to load.
     */
    void setupAutoLoad(PaymentOption option, Amount loadAmount);


}
