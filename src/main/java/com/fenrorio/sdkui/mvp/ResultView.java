package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;

/**
 * Withdraw screen contract. The account save, the OTP, the access token and the withdrawal each
 * report their error through their own method. Outcomes arrive as a PaymentResponse, a
 * CitrusUMResponse or CashoutInfo, each through its own method.
 */
public interface ResultView extends BaseView {

    /**
     * Account saved.
     */
    void onAccountSaved();

    /**
     * Show account save error.
     *
     * @param error citrus Error to show.
     */
    void showSaveError(CitrusError error);

    /**
     * Show an error at a field: 1 holder name, 2 account number, 3 IFSC, 4 amount.
     *
     * @param messageId message resource id
     * @param fieldId   field code
     */
    void showFieldError(int messageId, int fieldId);

    /**
     * Show the withdraw confirmation.
     *
     * @param cashoutInfo Cashout info to confirm.
     */
    void showWithdrawConfirmation(CashoutInfo cashoutInfo);

    /**
     * Withdraw success.
     *
     * @param paymentResponse Payment response.
     */
    void onWithdrawSuccess(PaymentResponse paymentResponse);

    /**
     * Withdraw error.
     *
     * @param error Error to show.
     */
    void onWithdrawError(CitrusError error);

    /**
     * OTP sent.
     *
     * @param citrusUMResponse UM response.
     */
    void onOtpRequested(CitrusUMResponse citrusUMResponse);

    /**
     * Show OTP error.
     *
     * @param error Error to show.
     */
    void showOtpError(CitrusError error);

    /**
     * Submit the withdrawal.
     */
    void submitWithdrawal();

    /**
     * Show withdraw (access token) error.
     *
     * @param error Citrus Error.
     */
    void showWithdrawError(CitrusError error);
}
