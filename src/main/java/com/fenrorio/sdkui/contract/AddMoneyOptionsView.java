package com.fenrorio.sdkui.contract;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Implemented by AddMoneyOptionsPresenter. Some methods start wallet work rather than only display
 * a result: onWalletLoaded, showLoadMoney, showCitrusCash and showOptionValidated.
 */
public interface AddMoneyOptionsView {

    /**
     * true selects the add-money-and-pay options, false plain add money.
     */
    void showAddMoneyMode(boolean addAndPay);

    void onWalletLoaded();

    void showPaymentOptions(List<PaymentOption> paymentOptions);

    void showWalletError(CitrusError citrusError);

    void showLoadMoney(PaymentType.LoadMoney loadMoney);

    void showCitrusCash(PaymentType.CitrusCash citrusCash);

    void showTransactionSuccess(TransactionResponse transactionResponse);

    void showPaymentFailure(CitrusError citrusError);

    void showPaymentResponse(TransactionResponse transactionResponse);

    void showTransactionError(CitrusError citrusError);

    void showOptionValidated(PaymentOption paymentOption);

    void showOptionRejected(PaymentOption paymentOption);

    void showOptionsDone();
}
