package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Payment outcomes arrive through four callbacks. onPaymentSuccess and onDeferredSuccess carry a
 * TransactionResponse, and onPaymentError and onPaymentFailure carry a CitrusError.
 * showPaymentMessage takes text, unlike BaseView.showStatusMessage, which takes a resource id.
 */
public interface PaymentOptionsView extends BaseView {

    /**
     * Payment Message.
     *
     * @param message message to be shown.
     */
    void showPaymentMessage(String message);

    /**
     * Show Payment Options list.
     *
     * @param optionList List of Payment Options to be shown.
     */
    void populateOptions(List<PaymentOption> optionList);

    /**
     * Callback for payment success.
     *
     * @param response The response.
     */
    void onPaymentSuccess(TransactionResponse response);

    /**
     * Callback for payment error.
     *
     * @param error The error.
     */
    void onPaymentError(CitrusError error);

    /**
     * Callback for payment defer success.
     *
     * @param response The response.
     */
    void onDeferredSuccess(TransactionResponse response);

    /**
     * Callback for payment failure.
     *
     * @param error The error.
     */
    void onPaymentFailure(CitrusError error);

    /**
     * Show Bank list Dialog.
     */
    void showBankListDialog();

    /**
     * Option selected callback.
     *
     * @param option Payment Option selected.
     */
    void onOptionSelected(PaymentOption option);
}
