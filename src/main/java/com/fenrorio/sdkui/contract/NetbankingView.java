/*
 * Each quick pay stage ends in a success callback carrying its data or an error callback carrying
 * a CitrusError. Wallet login also has a cancelled outcome, and the link result arrives as a
 * Boolean. The netbanking check ends either in acceptance with the option or in rejection with no
 * argument, so a rejection carries no reason.
 */
package com.fenrorio.sdkui.contract;

import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Quick pay results from SplitPaymentPresenter: each stage (wallet payment, options, link, split
 * payment, wallet login, distribution, netbanking check) reports failure through its own method.
 */
public interface NetbankingView {

    void onWalletPaymentSuccess(TransactionResponse transactionResponse);

    void onWalletPaymentError(CitrusError citrusError);

    void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions);

    void onPaymentOptionsError(CitrusError citrusError);

    void onUserLinked(Boolean isLinked);

    void onLinkFailed(CitrusError citrusError);

    void onSplitPaymentSuccess(TransactionResponse transactionResponse);

    void onSplitPaymentError(CitrusError citrusError);

    void onWalletLoginSuccess();

    void onWalletLoginError(CitrusError citrusError);

    void onWalletLoginCancelled();

    void onPaymentDistributionLoaded(PaymentDistribution paymentDistribution);

    void onPaymentDistributionError(CitrusError citrusError);

    void onNetbankingOptionAccepted(NetbankingOption netbankingOption);

    void onNetbankingOptionRejected();
}
