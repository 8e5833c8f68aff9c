package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;

import java.util.List;

/**
 * Cashout errors are split by stage: load, save and fetch each have their own method besides the
 * general showCashoutError. setCashoutEnabled only toggles the cashout action's state.
 */
public interface CashoutView extends BaseView {

    /**
     * Show cashout info.
     *
     * @param citrusUser Citrus User.
     */
    void showCashoutUser(CitrusUser citrusUser);

    /**
     * State for cashout option.
     *
     * @param state whether button is enabled or disabled.
     */
    void setCashoutEnabled(boolean state);

    /**
     * List of Cashout options.
     *
     * @param paymentOptionList The option list
     */
    void showCashoutOptions(List<PaymentOption> paymentOptionList);

    /**
     * Show Cashout info.
     *
     * @param cashoutInfo Citrus Cashout Info.
     */
    void showCashoutInfo(CashoutInfo cashoutInfo);

    /**
     * Show Cashout error.
     *
     * @param error The error to show.
     */
    void showCashoutError(CitrusError error);


    /**
     * Show cashout load error.
     *
     * @param error The error to show.
     */
    void showCashoutLoadError(CitrusError error);

    /**
     * Show cashout save error.
     *
     * @param error The error to show.
     */
    void showCashoutSaveError(CitrusError error);


    /**
     * Show cashout fetch error.
     *
     * @param citrusError The citrus error to show.
     */
    void showCashoutFetchError(CitrusError citrusError);

}
