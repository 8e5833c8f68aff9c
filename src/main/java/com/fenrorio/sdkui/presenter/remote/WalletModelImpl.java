/*
 * Carries out cashout requests through the Citrus client: saving cashout info, running a cashout,
 * sending an OTP to a mobile number and getting a prepaid access token. Each request makes one
 * asynchronous call, and its success or error goes to the matching CashoutView method. No state
 * changes between calls; the view, the client and the token client are set in the constructor.
 */
package com.fenrorio.sdkui.presenter.remote;

import android.content.Context;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.AccessToken;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.citrus.sdk.response.PaymentResponse;
import com.fenrorio.sdkui.presenter.actions.CashoutActions;
import com.fenrorio.sdkui.contract.CashoutView;
import com.fenrorio.sdkui.ui.api.PrepaidTokenApi;

public class WalletModelImpl implements CashoutActions {

    private final CashoutView view;
    private final CitrusClient client;

    private PrepaidTokenApi authClient;

    public WalletModelImpl(CashoutView view, CitrusClient client, Context context) {
        this.view = view;
        this.client = client;
        // The token client is obtained with the client's environment, so token requests use the
        // same environment as the client.
        authClient = PrepaidTokenApi.getInstance(context, client.getEnvironment());
    }

    @Override
    public void saveCashoutInfo(CashoutInfo cashoutInfo) {
        // The save response's content is not passed on; onCashoutSaved only signals success.
        client.saveCashoutInfo(cashoutInfo, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                view.onCashoutSaved();
            }

            @Override
            public void error(CitrusError citrusError) {
                view.onCashoutSaveError(citrusError);
            }
        });
    }

    /**
     * Starts a cashout with the given info. Success goes to onCashoutSuccess and failure to
     * onCashoutError.
     */
    @Override
    public void cashout(CashoutInfo cashoutInfo) {
        client.cashout(cashoutInfo, new Callback<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {
                view.onCashoutSuccess(paymentResponse);
            }

            @Override
            public void error(CitrusError citrusError) {
                view.onCashoutError(citrusError);
            }
        });
    }

    @Override
    public void sendOtp(String mobile) {
        // Sends fixed "SDK" and "MOBILE" arguments with the mobile number; the response goes to
        // onOtpSent whole.
        client.sendOneTimePassword("SDK", "MOBILE", mobile, new Callback<CitrusUMResponse>() {
            @Override
            public void success(CitrusUMResponse citrusUMResponse) {
                view.onOtpSent(citrusUMResponse);
            }

            @Override
            public void error(CitrusError citrusError) {
                view.onOtpError(citrusError);
            }
        });
    }

    @Override
    public void requestAccessToken(String clientId, String clientSecret, String grantType, String mobile, final String otp) {
        // The mobile and the OTP are the token's username and password; the grant type goes last.
        authClient.getPrepaidToken(clientId, clientSecret, mobile, otp, grantType, new Callback<AccessToken>() {
            @Override
            public void success(AccessToken accessToken) {
                view.onAccessTokenReceived(accessToken);
            }

            @Override
            public void error(CitrusError citrusError) {
                view.onAccessTokenError(citrusError);
            }
        });
    }
}
