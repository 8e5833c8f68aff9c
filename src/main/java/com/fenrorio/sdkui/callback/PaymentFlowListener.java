/*
 * Callbacks that link a payment activity to its login gateway: requests to pay through the gateway
 * or start login, and the transaction, error and login outcomes.
 */
package com.fenrorio.sdkui.callback;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;

public interface PaymentFlowListener {

    void payWithPg(PaymentType.PGPayment pgPayment);

    void onTransactionResponse(TransactionResponse transactionResponse);

    void onError(CitrusError citrusError);

    void startLogin(CitrusLoginApi citrusLoginApi);

    void onLoginSuccess();

    void onLoginCancelled();

    void onLoginError(CitrusError citrusError);
}
