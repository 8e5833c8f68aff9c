package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.classes.CashoutInfo;

/**
 * Presenter actions for cashout info and submissions.
 *
 */
public interface CashoutActions {
    /**
     * Saves the cashout info (bank account).
     *
     * @param cashoutInfo Cashout info to save.
     */
    void saveCashoutInfo(CashoutInfo cashoutInfo);

    /**
     * Withdraws the amount to the bank account.
     *
     * @param cashoutInfo Cashout info with the amount.
     */
    void cashout(CashoutInfo cashoutInfo);

    /**
     * Sends a one-time password to the mobile.
     *
     * @param mobile Mobile number.
     */
    void sendOtp(String mobile);

    /**
     * Requests an access token for the one-time password.
     *
     * @param clientId     Client id.
     * @param clientSecret Client secret.
     * @param grantType    Grant type.
     * @param mobile       Mobile number.
     * @param otp          One-time password.
     */
    void requestAccessToken(String clientId, String clientSecret, String grantType, String mobile, String otp);

}
