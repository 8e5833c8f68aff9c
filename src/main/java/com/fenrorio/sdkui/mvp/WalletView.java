package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

/**
 * Wallet screen contract. Each wallet action has its own success and error pair: transaction,
 * deferred load, subscription, and card link (showWalletCard with showWalletLinkError).
 * showWalletMessage takes text while showWalletStatus takes an int. showWalletOption receives the
 * balance as an Amount alongside the option.
 */
public interface WalletView extends BaseView {

    /**
     * Show Wallet Transaction.
     *
     * @param transactionResponse Transaction Response.
     */
    void showWalletTransaction(TransactionResponse transactionResponse);

    /**
     * Show Error in wallet.
     *
     * @param error Citrus Error.
     */
    void showWalletError(CitrusError error);

    /**
     * Show wallet message.
     *
     * @param walletMessage message to be shown.
     */
    void showWalletMessage(String walletMessage);

    /**
     * Show Wallet Empty.
     */
    void showWalletEmpty();

    /**
     * Hide current wallet balance.
     */
    void hideWalletBalance();

    /**
     * Show wallet card linked.
     *
     * @param response Card Option.
     */
    void showWalletCard(CardOption response);

    /**
     * Show wallet amount on defer.
     *
     * @param response Transaction Response.
     */
    void showWalletDeferred(TransactionResponse response);

    /**
     * Show Wallet Deferred Error.
     *
     * @param error Error to be shown.
     */
    void showWalletDeferredError(CitrusError error);

    /**
     * Show Wallet Status.
     *
     * @param message Status Message to be shown.
     */
    void showWalletStatus(int message);

    /**
     * Show Wallet Link Error.
     *
     * @param error Link Error to be shown.
     */
    void showWalletLinkError(CitrusError error);

    /**
     * Show SubScription.
     *
     * @param response Subscription Response.
     */
    void showSubscription(SubscriptionResponse response);

    /**
     * Subscription Error.
     *
     * @param error Citrus Error.
     */
    void showSubscriptionError(CitrusError error);

    /**
     * Show Wallet Option.
     *
     * @param option        Payment Option to be shown.
     * @param balanceAmount Amount to be shown.
     */
    void showWalletOption(PaymentOption option, Amount balanceAmount);


}
