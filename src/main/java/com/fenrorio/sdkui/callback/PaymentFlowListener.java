package com.fenrorio.sdkui.callback;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;

/**
 * Callbacks of the payment flow. PaymentFlowPresenter forwards payment and login requests to its
 * gateway and reports results to the activity view.
 */
public interface PaymentFlowListener {

    void onPgPayment(PaymentType.PGPayment pgPayment);

    void onTransactionResponse(TransactionResponse transactionResponse);

    void onError(CitrusError citrusResponse);

    void onLoginApi(CitrusLoginApi citrusLoginApi);

    void onFlowSuccess();

    void onFlowFinished();

    void onFlowError(CitrusError citrusError);
}
