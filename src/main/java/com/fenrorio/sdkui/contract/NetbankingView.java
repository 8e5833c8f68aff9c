package com.fenrorio.sdkui.contract;

import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Each netbanking stage (check, fetch, pay, distribution, final) reports failure through its own
 * error method.
 */
public interface NetbankingView {

    void showNetbankingTransaction(TransactionResponse transactionResponse);

    void showNetbankingError(CitrusError citrusError);

    void showBankOptions(List<PaymentOption> paymentOptions);

    void showNetbankingPayError(CitrusError citrusError);

    /**
     * A boxed Boolean, so the argument may be null as well as true or false.
     */
    void showNetbankingFlag(Boolean isLoadingPOP);

    void showNetbankingCheckError(CitrusError citrusError);

    void showNetbankingResult(TransactionResponse transactionResponse);

    void showNetbankingDistributionError(CitrusError citrusError);

    void showNetbankingLoading();

    void showNetbankingFetchError(CitrusError citrusError);

    void hideNetbankingLoading();

    void showPaymentDistribution(PaymentDistribution paymentDistribution);

    void showNetbankingFinalError(CitrusError citrusError);

    void showNetbankingOption(NetbankingOption netbankingOption);

    void showNetbankingDone();
}
