package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Wallet screen contract. The user, the auto-load state, the payment options and the saved bank
 * (cashout info) each have their own result and error method.
 */
public interface CashoutView extends BaseView {

    /**
     * User loaded.
     *
     * @param citrusUser Citrus User.
     */
    void onUserLoaded(CitrusUser citrusUser);

    /**
     * Auto-load state.
     *
     * @param state whether auto-load is on.
     */
    void onAutoLoadStatus(boolean state);

    /**
     * Payment options received.
     *
     * @param paymentOptionList The option list
     */
    void onPaymentOptionsReceived(List<PaymentOption> paymentOptionList);

    /**
     * Cashout info received.
     *
     * @param cashoutInfo Citrus Cashout Info.
     */
    void onCashoutInfoReceived(CashoutInfo cashoutInfo);

    /**
     * User load error.
     *
     * @param error The error to show.
     */
    void onUserError(CitrusError error);


    /**
     * Auto-load state error.
     *
     * @param error The error to show.
     */
    void onAutoLoadError(CitrusError error);

    /**
     * Payment options (cards) error.
     *
     * @param error The error to show.
     */
    void onCardsError(CitrusError error);


    /**
     * Cashout info (bank) error.
     *
     * @param citrusError The citrus error to show.
     */
    void onBankError(CitrusError citrusError);

}
