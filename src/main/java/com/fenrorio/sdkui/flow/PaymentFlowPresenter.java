/*
 * Relays between an ActivityView and a PaymentLoginPresenter that the constructor creates with
 * this presenter as its listener. payWithPg and startLogin go to that gateway, and the outcome
 * methods turn its results into view calls: showing the transaction, an error, the wallet screen
 * or a login error.
 */
package com.fenrorio.sdkui.flow;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.presenter.gateway.PaymentLoginGateway;
import com.fenrorio.sdkui.presenter.gatewayimpl.PaymentLoginPresenter;
import com.fenrorio.sdkui.mvp.activity.ActivityView;
import com.fenrorio.sdkui.callback.PaymentFlowListener;

public class PaymentFlowPresenter implements PaymentFlowListener {

    private PaymentLoginGateway service;

    private ActivityView view;

    public PaymentFlowPresenter(ActivityView view, CitrusClient client) {
        this.view = view;
        // service is assigned only here, so both request methods rely on the constructor having
        // run.
        service = new PaymentLoginPresenter(this, client);
    }

    @Override
    public void payWithPg(PaymentType.PGPayment pgPayment) {
        service.payWithPg(pgPayment);
    }

    @Override
    public void onTransactionResponse(TransactionResponse transactionResponse) {
        view.showTransaction(transactionResponse);
    }

    @Override
    public void onError(CitrusError citrusError) {
        // Payment errors go to showError, kept apart from showLoginError, which login failures
        // use.
        view.showError(citrusError);
    }

    @Override
    public void startLogin(CitrusLoginApi citrusLoginApi) {
        service.startLogin(citrusLoginApi);
    }

    @Override
    public void onLoginSuccess() {
        // dismissProgress runs before the final success or error is shown, on both outcomes.
        // onLoginCancelled skips it.
        view.dismissProgress();
        view.startWalletView();
    }

    @Override
    public void onLoginError(CitrusError citrusError) {
        view.dismissProgress();
        view.showLoginError(citrusError);
    }

    @Override
    public void onLoginCancelled() {
        view.showOperationCanceled();
    }
}
