package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Quick pay screen contract. onUserLinked takes a boxed Boolean and so can receive null, while
 * setWalletAvailable takes a primitive. showMessage takes text and updateProgressMessage takes an
 * int.
 */
public interface NetbankingView extends BaseView {

    /**
     * Show Message.
     *
     * @param message Message to be shown.
     */
    void showMessage(String message);

    /**
     * Wallet Payment Success.
     *
     * @param response Transaction  Response.
     */
    void onWalletPaymentSuccess(TransactionResponse response);

    /**
     * Wallet Payment Error.
     *
     * @param error Show Error.
     */
    void onWalletPaymentError(CitrusError error);

    /**
     * Email, mobile or amount missing.
     */
    void onMissingFields();

    /**
     * Payment Options Loaded.
     *
     * @param paymentOptions List of payment options.
     */
    void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions);

    /**
     * Payment Options Error.
     *
     * @param error Citrus Error.
     */
    void onPaymentOptionsError(CitrusError error);

    /**
     * Check if user is linked or not.
     *
     * @param isLinked Whether user is linked.
     */
    void onUserLinked(Boolean isLinked);

    /**
     * User Link Callback on Failure.
     *
     * @param error Error.
     */
    void onLinkFailed(CitrusError error);

    /**
     * Set Wallet Availability.
     *
     * @param isWalletAvailable wallet available or not.
     */
    void setWalletAvailable(boolean isWalletAvailable);

    /**
     * Split Payment Success.
     *
     * @param response Transaction Response.
     */
    void onSplitPaymentSuccess(TransactionResponse response);

    /**
     * Split Payment failure callback.
     *
     * @param error Citrus Error.
     */
    void onSplitPaymentError(CitrusError error);

    /**
     * Wallet Login Success.
     */
    void onWalletLoginSuccess();

    /**
     * Callback on Wallet Login error.
     *
     * @param error Citrus Error.
     */
    void onWalletLoginError(CitrusError error);

    /**
     * Wallet Login cancelled callback.
     */
    void onWalletLoginCancelled();

    /**
     * Clear Payment Distribution on error.
     *
     * @param error Citrus Error.
     */
    void clearPaymentDistribution(CitrusError error);

    /**
     * Set Payment Distribution.
     *
     * @param paymentDistribution Payment Distribution Object.
     */
    void setPaymentDistribution(PaymentDistribution paymentDistribution);

    /**
     * Update the progress message.
     *
     * @param message Message.
     */
    void updateProgressMessage(int message);

    /**
     * Pay with the netbanking option.
     *
     * @param option Netbanking Option.
     */
    void payWithNetbanking(NetbankingOption option);

    /**
     * Netbankong not supported.
     */
    void onNetbankingUnsupported();
}
