package com.fenrorio.sdkui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.login.AccessType;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.contract.NetbankingView;
import com.fenrorio.sdkui.presenter.actions.SplitPaymentActions;
import com.fenrorio.sdkui.presenter.remote.SplitPaymentPresenter;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;

import java.util.List;

/**
 * Quick pay presenter. SplitPaymentPresenter gets this instance, so its results arrive through
 * these overrides and go on to the quick pay screen.
 */
public class WalletPresenter implements NetbankingView {

    private final Context context;

    private final com.fenrorio.sdkui.mvp.NetbankingView view;

    private final SplitPaymentActions service;

    public WalletPresenter(Context context, com.fenrorio.sdkui.mvp.NetbankingView view, CitrusClient client) {
        this.context = context;
        this.view = view;
        service = new SplitPaymentPresenter(this, client);
    }

    public void fetchPaymentDistribution(Amount amount) {
        service.loadPaymentDistribution(amount);
    }

    /**
     * All three values are needed; a missing one goes to onMissingFields, which closes the screen.
     * Otherwise the user is signed in with them.
     */
    public void verifyUserDetails(String email, String mobile, String amount) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(amount)) {
            view.onMissingFields();
            return;
        }
        CitrusLoginApi loginApi = new CitrusLoginApi.Builder(context)
                .mobile(mobile)
                .email(email)
                .accessType(AccessType.FULL)
                .showLoginDialog(false)
                .build();
        service.startLogin(loginApi);
    }

    /**
     * A success verifies the user details again (onWalletLoginSuccess on the view).
     */
    public void linkUser(CitrusLoginApi loginApi) {
        service.startLoginThenLoad(loginApi);
    }

    public void loadPaymentOptions() {
        service.loadWallet();
    }

    /**
     * The option is checked against the merchant's options; an accepted one goes back to the view,
     * which pays it through the host.
     */
    public void payUsingNetBanking(NetbankingOption netbankingOption) {
        service.checkNetbankingOption(netbankingOption);
    }

    /**
     * A split with no option: the wallet balances pay it all.
     */
    public void payUsingWallet(Amount amount, boolean useCitrusCash, boolean useMVC) {
        try {
            service.paySplit(new PaymentType.SplitPayment(amount, CitrusFlowManager.billGenerator, null, useCitrusCash, useMVC));
        } catch (CitrusException e) {
            AppLogger.getInstance().logException("CitrusException", e);
            view.onWalletPaymentError(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }
    }

    /**
     * Wallet plus a card or bank (or the wallet alone when paymentOption is null).
     */
    public void payUsingSplit(Amount amount, String billUrl, PaymentOption paymentOption, boolean useCitrusCash, boolean useMVC) {
        service.createSplitPayment(amount, billUrl, paymentOption, useCitrusCash, useMVC);
    }

    @Override
    public void onWalletPaymentSuccess(TransactionResponse transactionResponse) {
        view.onWalletPaymentSuccess(transactionResponse);
    }

    @Override
    public void onWalletPaymentError(CitrusError citrusError) {
        view.onWalletPaymentError(citrusError);
    }

    @Override
    public void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions) {
        view.onPaymentOptionsLoaded(paymentOptions);
    }

    @Override
    public void onPaymentOptionsError(CitrusError citrusError) {
        // The verifying progress is still up; the view only disables its sections.
        view.dismissProgress();
        view.onPaymentOptionsError(citrusError);
    }

    @Override
    public void onUserLinked(Boolean isLinked) {
        // Wallet availability is set first, since onUserLinked goes on to load the options.
        view.setWalletAvailable(Boolean.TRUE.equals(isLinked));
        view.onUserLinked(isLinked);
    }

    @Override
    public void onLinkFailed(CitrusError citrusError) {
        view.dismissProgress();
        view.onLinkFailed(citrusError);
    }

    @Override
    public void onSplitPaymentSuccess(TransactionResponse transactionResponse) {
        view.onSplitPaymentSuccess(transactionResponse);
    }

    @Override
    public void onSplitPaymentError(CitrusError citrusError) {
        view.onSplitPaymentError(citrusError);
    }

    @Override
    public void onWalletLoginSuccess() {
        view.onWalletLoginSuccess();
    }

    @Override
    public void onWalletLoginError(CitrusError citrusError) {
        view.onWalletLoginError(citrusError);
    }

    @Override
    public void onWalletLoginCancelled() {
        view.onWalletLoginCancelled();
    }

    @Override
    public void onPaymentDistributionLoaded(PaymentDistribution paymentDistribution) {
        view.setPaymentDistribution(paymentDistribution);
    }

    @Override
    public void onPaymentDistributionError(CitrusError citrusError) {
        view.clearPaymentDistribution(citrusError);
    }

    @Override
    public void onNetbankingOptionAccepted(NetbankingOption netbankingOption) {
        view.payWithNetbanking(netbankingOption);
    }

    @Override
    public void onNetbankingOptionRejected() {
        view.onNetbankingUnsupported();
    }
}
