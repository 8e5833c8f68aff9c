package com.fenrorio.sdkui.presenter.wallet;

import android.content.Context;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.contract.WalletView;
import com.fenrorio.sdkui.mvp.CashoutView;
import com.fenrorio.sdkui.presenter.actions.ProfileActions;
import com.fenrorio.sdkui.presenter.remote.ProfilePresenter;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

import java.util.List;

/**
 * Wallet screen presenter. ProfilePresenter gets this instance, so its results arrive through
 * these overrides and go on to the wallet screen.
 */
public class WalletPresenter implements WalletView {

    private final CashoutView view;

    private final ProfileActions service;

    public WalletPresenter(CashoutView view, Context context) {
        this.view = view;
        service = new ProfilePresenter(this, CitrusClient.getInstance(context));
    }

    /**
     * The balance itself comes with the payment options.
     */
    public void loadProfile() {
        service.loadProfile();
    }

    public void loadPaymentOptions() {
        service.loadWalletSummary();
    }

    public void loadCashoutInfo() {
        service.loadCashoutInfo();
    }

    /**
     * The auto-load state is fetched on every resume, so a change made on a later screen shows.
     */
    public void loadActiveSubscriptions() {
        service.loadActiveSubscriptions();
    }

    @Override
    public void onProfileLoaded(CitrusUser citrusUser) {
        view.onUserLoaded(citrusUser);
    }

    @Override
    public void onSubscriptionLoaded(SubscriptionResponse subscriptionResponse) {
        // Stored first: the view reads the stored subscription when it shows auto-load as on.
        PaymentUtils.saveSubscription(subscriptionResponse);
        view.onAutoLoadStatus(subscriptionResponse != null);
    }

    @Override
    public void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions) {
        view.onPaymentOptionsReceived(paymentOptions);
    }

    @Override
    public void onCashoutInfoLoaded(CashoutInfo cashoutInfo) {
        view.onCashoutInfoReceived(cashoutInfo);
    }

    @Override
    public void onProfileError(CitrusError citrusError) {
        view.onUserError(citrusError);
    }

    @Override
    public void onSubscriptionError(CitrusError citrusError) {
        // No active subscription: auto-load shows off, so a stored one is cleared too.
        PaymentUtils.saveSubscription(null);
        view.onAutoLoadError(citrusError);
    }

    @Override
    public void onPaymentOptionsError(CitrusError citrusError) {
        view.onCardsError(citrusError);
    }

    @Override
    public void onCashoutInfoError(CitrusError citrusError) {
        view.onBankError(citrusError);
    }
}
