package com.fenrorio.sdkui.mvp.contract;

import com.citrus.sdk.classes.CashoutInfo;

/**
 * Withdraw screen presenter: checks the entered account and amount, saves the account, sends the
 * OTP, gets the access token for it and withdraws.
 */
public interface WithdrawPresenter {

    /**
     * @param balance the wallet balance as shown, e.g. "1200.5".
     */
    void validateCashoutInfo(CashoutInfo cashoutInfo, String balance);

    void saveCashoutInfo(CashoutInfo cashoutInfo);

    void sendOtp(String mobile);

    void requestAccessToken(String clientId, String clientSecret, String grantType, String mobile, String otp);

    void cashout(CashoutInfo cashoutInfo);
}
