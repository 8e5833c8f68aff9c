/*
 * Cashout screen callbacks. The show methods take data to display or act on. The on methods
 * receive the results of saving cashout info, running a cashout, sending an OTP and fetching an
 * access token, each as a success and CitrusError pair; onCashoutSaved carries no data.
 */
package com.fenrorio.sdkui.contract;

import com.citrus.sdk.classes.AccessToken;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;

public interface CashoutView {

    void showCashoutInfo(CashoutInfo cashoutInfo);

    void onCashoutSaved();

    void onCashoutSaveError(CitrusError citrusError);

    void showCashoutResult(CashoutInfo cashoutInfo, String authToken);

    void showCashoutForm(CashoutInfo cashoutInfo);

    void onCashoutSuccess(PaymentResponse paymentResponse);

    void onCashoutError(CitrusError citrusError);

    void showOtpSent(String mobile);

    void onOtpSent(CitrusUMResponse citrusUMResponse);

    void onOtpError(CitrusError citrusError);

    void showAccessTokenRequest(String mobile, String resetOtp, String otp, String email, String amount);

    void onAccessTokenReceived(AccessToken accessToken);

    void onAccessTokenError(CitrusError citrusError);
}
