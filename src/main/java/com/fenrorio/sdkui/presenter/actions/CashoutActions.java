package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.classes.CashoutInfo;

/**
 * Presenter actions for cashout info and submissions.
 *
 */
public interface CashoutActions {
    /**
     * Handles cashout info load success.
     *
     * @param cashoutInfo Cashout info response.
     */
    void onCashoutInfoLoaded(CashoutInfo cashoutInfo);

    /**
     * Handles cashout info load failure.
     *
     * @param cashoutInfo Cashout info response.
     */
    void onCashoutInfoFailed(CashoutInfo cashoutInfo);

    /**
     * Handles cashout submission error.
     *
     * @param message Error message.
     */
    void onCashoutError(String message);

    /**
     * Handles cashout submission with user input.
     *
     * @param accountNumber Account number.
     * @param ifsc          IFSC code.
     * @param address       Address line.
     * @param city          City name.
     * @param pincode       Pincode.
     */
    void onCashoutDetails(String accountNumber, String ifsc, String address, String city, String pincode);

}
