/*
 * Requests cover showing banks, loading the wallet, paying by load money or Citrus cash, and
 * checking a load money option. The check ends either in onOptionAccepted with the option or in
 * onOptionRejected with no argument, and each payment kind has its own success and error result.
 */
package com.fenrorio.sdkui.contract;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Implemented by AddMoneyOptionsPresenter: the add money options screen's requests, and the
 * results that remote.WalletPresenter reports for them.
 */
public interface AddMoneyOptionsView {

    void showBankList(boolean addAndPay);

    void loadWallet();

    void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions);

    void onPaymentOptionsError(CitrusError citrusError);

    void payLoadMoney(PaymentType.LoadMoney loadMoney);

    void payCitrusCash(PaymentType.CitrusCash citrusCash);

    void onLoadMoneySuccess(TransactionResponse transactionResponse);

    void onLoadMoneyError(CitrusError citrusError);

    void onWalletPaymentSuccess(TransactionResponse transactionResponse);

    void onWalletPaymentError(CitrusError citrusError);

    void checkLoadMoneyOption(PaymentOption paymentOption);

    void onOptionAccepted(PaymentOption paymentOption);

    void onOptionRejected();
}
