/*
 * Forwards PG payments and logins to the CitrusClient and relays each asynchronous outcome to a
 * PaymentFlowListener. Both methods return at once. The results arrive later through the SDK
 * callbacks, which pass the response or error to the listener unchanged.
 */
package com.fenrorio.sdkui.presenter.gatewayimpl;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.presenter.gateway.PaymentLoginGateway;
import com.fenrorio.sdkui.callback.PaymentFlowListener;

public class PaymentLoginPresenter implements PaymentLoginGateway {

    private final PaymentFlowListener view;
    private final CitrusClient client;
    public PaymentLoginPresenter(PaymentFlowListener view, CitrusClient client) {
        this.view = view;
        this.client = client;

    }

    @Override
    public void payWithPg(final PaymentType.PGPayment pgPayment) {
        // Success and failure go to separate listener methods. The transaction response is passed
        // through without being inspected.
        client.simpliPay(pgPayment, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {

                view.onTransactionResponse(transactionResponse);

            }

            @Override
            public void error(CitrusError citrusError) {

                view.onError(citrusError);

            }
        });

    }

    @Override
    public void startLogin(final CitrusLoginApi loginApi) {
        // The listener is attached before doLogin runs, so every login outcome reaches the
        // listener. Success, error and cancellation each map to their own listener method.
        loginApi.setListener(new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onLoginSuccess() {

                view.onLoginSuccess();

            }

            @Override
            public void onError(CitrusError citrusError) {

                view.onLoginError(citrusError);

            }

            @Override
            public void onLoginCancelled() {

                view.onLoginCancelled();

            }
        });
        client.doLogin(loginApi);


    }
}
