package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Netbanking screen contract. Loading the bank list uses showBankLoading, showBanks and
 * showBankListError. Payment outcomes use onNetbankingSuccess, onNetbankingFailure,
 * onNetbankingRetryError and onNetbankingCancelled, besides showNetbankingResult and
 * showNetbankingError. onUserLinked takes a boxed Boolean and so can receive null, while
 * setNetbankingEnabled takes a primitive. showNetbankingMessage takes text and
 * showNetbankingStatus takes an int.
 */
public interface NetbankingView extends BaseView {

    /**
     * Show Netbanking Message.
     *
     * @param message Message to be shown.
     */
    void showNetbankingMessage(String message);

    /**
     * Show Netbanking Result.
     *
     * @param response Transaction  Response.
     */
    void showNetbankingResult(TransactionResponse response);

    /**
     * Show Netbanking Error.
     *
     * @param error Show Error.
     */
    void showNetbankingError(CitrusError error);

    /**
     * Show Bank Loading.
     */
    void showBankLoading();

    /**
     * Show Banks Lisr
     *
     * @param netbankingList List of netbanking options.
     */
    void showBanks(List<PaymentOption> netbankingList);

    /**
     * Bank List Error.
     *
     * @param error Citrus Error.
     */
    void showBankListError(CitrusError error);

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
     * Set Netbanking State.
     *
     * @param isLinked user linked or not.
     */
    void setNetbankingEnabled(boolean isLinked);

    /**
     * Netbanking Payment Success.
     *
     * @param response Transaction Response.
     */
    void onNetbankingSuccess(TransactionResponse response);

    /**
     * Netbanking Payment failure callback.
     *
     * @param error Citrus Error.
     */
    void onNetbankingFailure(CitrusError error);

    /**
     * Hide Netbanking Loading.
     */
    void hideNetbankingLoading();

    /**
     * Callback on Netbanking retry error.
     *
     * @param error Citrus Error.
     */
    void onNetbankingRetryError(CitrusError error);

    /**
     * Netbanking cancelled callback.
     */
    void onNetbankingCancelled();

    /**
     * Clear User  Netbanking error.
     *
     * @param error Citrus Error.
     */
    void clearNetbankingError(CitrusError error);

    /**
     * Set Payment Distribution.
     *
     * @param paymentDistribution Payment Distribution Object.
     */
    void setPaymentDistribution(PaymentDistribution paymentDistribution);

    /**
     * Show Netbanking Message.
     *
     * @param message Message.
     */
    void showNetbankingStatus(int message);

    /**
     * Selected netbanking option.
     *
     * @param option Netbanking Option.
     */
    void selectNetbankingOption(NetbankingOption option);

    /**
     * Netbankong not supported.
     */
    void onNetbankingUnsupported();
}
