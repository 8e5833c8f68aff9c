/*
 * Connects the add money options screen to a WalletPresenter. Requests to load the wallet, pay by
 * load money or Citrus cash, or check a load money option go to the service, and its results pass
 * to the PaymentOptionsView. Loading the wallet and checking an option both show a status message
 * first. The option check's two outcomes dismiss that message, and so does a wallet load error.
 */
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

public class AddMoneyOptionsPresenter implements AddMoneyOptionsView {

    private final PaymentOptionsView view;

    private final WalletActions service;

    public AddMoneyOptionsPresenter(PaymentOptionsView view, CitrusClient client) {
        this.view = view;
        service = new WalletPresenter(this, client);
    }

    @Override
    public void showBankList(boolean addAndPay) {
        // The flag fixes the transaction type string for the bank list. Neither value is
        // "trans_quick_pay", which BankListPresenter treats as quick pay and loads merchant
        // options for.
        if (addAndPay)
            view.showBankList("trans_add_money_n_pay");
        else
            view.showBankList("trans_add_money");
    }

    @Override
    public void loadWallet() {
        view.showStatusMessage(R.string.load_wallet_details);
        service.loadWallet();
    }

    /**
     * Unlike the error path, success fills in the options without calling dismissProgress.
     */
    @Override
    public void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions) {
        view.populateOptions(paymentOptions);
    }

    @Override
    public void onPaymentOptionsError(CitrusError citrusError) {
        // A wallet load failure is only logged and dismissProgress is called; no error message is
        // shown.
        AppLogger.getInstance().logDebug("IAddMoneyOptionsModelImpl getWallet failure " + citrusError.getMessage());
        view.dismissProgress();
    }

    /**
     * Payments are forwarded with no status message, and their results reach the view unchanged,
     * without dismissProgress.
     */
    @Override
    public void payLoadMoney(PaymentType.LoadMoney loadMoney) {
        service.payLoadMoney(loadMoney);
    }

    @Override
    public void payCitrusCash(PaymentType.CitrusCash citrusCash) {
        service.payCitrusCash(citrusCash);
    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse transactionResponse) {
        view.onLoadMoneySuccess(transactionResponse);
    }

    @Override
    public void onLoadMoneyError(CitrusError citrusError) {
        view.onLoadMoneyError(citrusError);
    }

    @Override
    public void onWalletPaymentSuccess(TransactionResponse transactionResponse) {
        view.onWalletPaymentSuccess(transactionResponse);
    }

    @Override
    public void onWalletPaymentError(CitrusError citrusError) {
        view.onWalletPaymentError(citrusError);
    }

    @Override
    public void checkLoadMoneyOption(PaymentOption paymentOption) {
        // This message is dismissed by whichever of onOptionAccepted or onOptionRejected follows.
        view.showStatusMessage(R.string.progress_msg_validating_payment_option);
        service.checkLoadMoneyOption(paymentOption);
    }

    @Override
    public void onOptionAccepted(PaymentOption paymentOption) {
        // Both the accepted and the rejected paths call dismissProgress before updating the view.
        view.dismissProgress();
        view.onOptionAccepted(paymentOption);
    }

    @Override
    public void onOptionRejected() {
        view.dismissProgress();
        view.onPaymentNotSupported();
    }
}
