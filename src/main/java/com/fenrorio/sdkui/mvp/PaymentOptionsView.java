package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Add money options screen contract. The wallet load (add money) and the wallet payment (Citrus
 * cash) each report success and error through their own callbacks.
 */
public interface PaymentOptionsView extends BaseView {

    /**
     * Show Bank list Dialog.
     *
     * @param transactionType transaction type the banks are listed for.
     */
    void showBankList(String transactionType);

    /**
     * Show Payment Options list.
     *
     * @param optionList List of Payment Options to be shown.
     */
    void populateOptions(List<PaymentOption> optionList);

    /**
     * Callback for wallet load success.
     *
     * @param response The response.
     */
    void onLoadMoneySuccess(TransactionResponse response);

    /**
     * Callback for wallet load error.
     *
     * @param error The error.
     */
    void onLoadMoneyError(CitrusError error);

    /**
     * Callback for wallet payment success.
     *
     * @param response The response.
     */
    void onWalletPaymentSuccess(TransactionResponse response);

    /**
     * Callback for wallet payment failure.
     *
     * @param error The error.
     */
    void onWalletPaymentError(CitrusError error);

    /**
     * Payment option not supported.
     */
    void onPaymentNotSupported();

    /**
     * Option accepted callback.
     *
     * @param option Payment Option selected.
     */
    void onOptionAccepted(PaymentOption option);
}
