package com.fenrorio.sdkui.presenter;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.presenter.actions.WalletActions;
import com.fenrorio.sdkui.presenter.remote.WalletPresenter;
import com.fenrorio.sdkui.mvp.PaymentOptionsView;
import com.fenrorio.sdkui.contract.AddMoneyOptionsView;
import com.fenrorio.sdkui.ui.utils.AppLogger;

import java.util.List;

/**
 * Sits between the money options fragment and WalletPresenter. WalletPresenter gets this instance,
 * so its results arrive through these overrides.
 */
public class AddMoneyOptionsPresenter implements AddMoneyOptionsView {

    private final PaymentOptionsView view;

    private final WalletActions service;

    public AddMoneyOptionsPresenter(PaymentOptionsView view, CitrusClient client) {
        this.view = view;
        service = new WalletPresenter(this, client);
    }

    @Override
    public void showAddMoneyMode(boolean addDirect) {
        // true gives "trans_add_money_n_pay" and false gives "trans_add_money". Other code
        // compares these keys as exact strings, so the spelling matters.
        if (addDirect)
            view.showPaymentMessage("trans_add_money_n_pay");
        else
            view.showPaymentMessage("trans_add_money");
    }

    @Override
    public void onWalletLoaded() {
        view.showStatusMessage(R.string.load_wallet_details);
        service.loadWallet();
    }

    @Override
    public void showPaymentOptions(List<PaymentOption> paymentOptions) {
        view.populateOptions(paymentOptions);
    }

    @Override
    public void showWalletError(CitrusError citrusError) {
        // A wallet load failure is only logged and dismissProgress is called; no error message is shown.
        AppLogger.getInstance().logDebug("IAddMoneyOptionsModelImpl getWallet failure " + citrusError.getMessage());
        view.dismissProgress();
    }

    @Override
    public void showLoadMoney(PaymentType.LoadMoney loadMoney) {
        service.payLoadMoney(loadMoney);
    }

    @Override
    public void showCitrusCash(PaymentType.CitrusCash citrusCash) {
        service.payCitrusCash(citrusCash);
    }

    @Override
    public void showTransactionSuccess(TransactionResponse transactionResponse) {
        view.onPaymentSuccess(transactionResponse);
    }

    @Override
    public void showPaymentFailure(CitrusError citrusError) {
        view.onPaymentError(citrusError);
    }

    @Override
    public void showPaymentResponse(TransactionResponse transactionResponse) {
        view.onDeferredSuccess(transactionResponse);
    }

    @Override
    public void showTransactionError(CitrusError citrusError) {
        view.onPaymentFailure(citrusError);
    }

    @Override
    public void showOptionValidated(PaymentOption paymentOption) {
        // The status message is set before the check starts, so it is on screen while the option
        // is validated.
        view.showStatusMessage(R.string.progress_msg_validating_payment_option);
        service.checkLoadMoneyOption(paymentOption);
    }

    @Override
    public void showOptionRejected(PaymentOption paymentOption) {
        // Both the rejected and the done paths call dismissProgress before updating the view.
        view.dismissProgress();
        view.onOptionSelected(paymentOption);
    }

    @Override
    public void showOptionsDone() {
        view.dismissProgress();
        view.showBankListDialog();
    }
}
