package com.fenrorio.sdkui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.AccessToken;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.CashoutView;
import com.fenrorio.sdkui.mvp.ResultView;
import com.fenrorio.sdkui.mvp.contract.WithdrawPresenter;
import com.fenrorio.sdkui.presenter.actions.CashoutActions;
import com.fenrorio.sdkui.presenter.remote.WalletModelImpl;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

/**
 * Withdraw flow: check the details, optionally save the account, send an OTP, trade it for an
 * access token, then cash out. WalletModelImpl gets this instance, so its results arrive through
 * these overrides. Progress the screen showed is dismissed before a result goes to it.
 */
public class WithdrawPresenterImpl implements WithdrawPresenter, CashoutView {

    private final ResultView view;

    private final CashoutActions service;

    public WithdrawPresenterImpl(ResultView view, Context context) {
        this.view = view;
        service = new WalletModelImpl(this, CitrusClient.getInstance(context), context);
    }

    /**
     * Field codes as the view focuses them: 1 holder name, 2 account number, 3 IFSC, 4 amount. The
     * first failing field is reported; details that pass go to the confirm step.
     */
    @Override
    public void validateCashoutInfo(CashoutInfo cashoutInfo, String balance) {
        if (TextUtils.isEmpty(cashoutInfo.getAccountHolderName())) {
            view.showFieldError(R.string.err_account_holder_name_empty, 1);
        } else if (TextUtils.isEmpty(cashoutInfo.getAccountNo())) {
            view.showFieldError(R.string.err_account_number_empty, 2);
        } else if (TextUtils.isEmpty(cashoutInfo.getIfscCode()) || !PaymentUtils.isValidIfscCode(cashoutInfo.getIfscCode())) {
            view.showFieldError(R.string.err_invalid_ifsc_code, 3);
        } else {
            double amount;
            double available;
            try {
                amount = Double.parseDouble(cashoutInfo.getAmount().getValue());
                available = Double.parseDouble(balance);
            } catch (NumberFormatException | NullPointerException e) {
                AppLogger.getInstance().logDebug("WithdrawPresenterImpl invalid amount " + e.getMessage());
                view.showFieldError(R.string.valid_amount_msg, 4);
                return;
            }
            if (amount <= 0) {
                view.showFieldError(R.string.valid_amount_msg, 4);
            } else if (amount > available) {
                view.showFieldError(R.string.err_withdraw_amount_exceeds_balance, 4);
            } else {
                view.showWithdrawConfirmation(cashoutInfo);
            }
        }
    }

    @Override
    public void saveCashoutInfo(CashoutInfo cashoutInfo) {
        service.saveCashoutInfo(cashoutInfo);
    }

    @Override
    public void sendOtp(String mobile) {
        service.sendOtp(mobile);
    }

    @Override
    public void requestAccessToken(String clientId, String clientSecret, String grantType, String mobile, String otp) {
        service.requestAccessToken(clientId, clientSecret, grantType, mobile, otp);
    }

    @Override
    public void cashout(CashoutInfo cashoutInfo) {
        service.cashout(cashoutInfo);
    }

    @Override
    public void onCashoutSaved() {
        // The view goes on by itself: change-account mode ends, a withdrawal sends the OTP.
        view.onAccountSaved();
    }

    @Override
    public void onCashoutSaveError(CitrusError citrusError) {
        view.dismissProgress();
        view.showSaveError(citrusError);
    }

    @Override
    public void onCashoutSuccess(PaymentResponse paymentResponse) {
        view.dismissProgress();
        view.onWithdrawSuccess(paymentResponse);
    }

    @Override
    public void onCashoutError(CitrusError citrusError) {
        view.dismissProgress();
        view.onWithdrawError(citrusError);
    }

    @Override
    public void onOtpSent(CitrusUMResponse citrusUMResponse) {
        view.dismissProgress();
        view.onOtpRequested(citrusUMResponse);
    }

    @Override
    public void onOtpError(CitrusError citrusError) {
        view.dismissProgress();
        view.showOtpError(citrusError);
    }

    @Override
    public void onAccessTokenReceived(AccessToken accessToken) {
        // The token checks the OTP; the view then withdraws.
        view.submitWithdrawal();
    }

    @Override
    public void onAccessTokenError(CitrusError citrusError) {
        view.dismissProgress();
        view.showWithdrawError(citrusError);
    }

    // WalletModelImpl does not report through the five below.

    @Override
    public void showCashoutInfo(CashoutInfo cashoutInfo) {
    }

    @Override
    public void showCashoutResult(CashoutInfo cashoutInfo, String authToken) {
    }

    @Override
    public void showCashoutForm(CashoutInfo cashoutInfo) {
    }

    @Override
    public void showOtpSent(String mobile) {
    }

    @Override
    public void showAccessTokenRequest(String mobile, String resetOtp, String otp, String email, String amount) {
    }
}
