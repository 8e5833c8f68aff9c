/*
 * Loads four independent pieces of account data from the CitrusClient for a WalletView: the
 * profile, active subscriptions, wallet options and cashout info. Each method fires one
 * asynchronous request and returns at once. Its success and error callbacks each call a dedicated
 * view method, so the loads can be started in any order, and a failure in one does not stop the
 * others.
 */
package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.presenter.actions.ProfileActions;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.contract.WalletView;

import java.util.List;

/**
 * Remote-backed presenter for profile and wallet summary data.
 *
 * <p>Loads user profile, subscription details, wallet summary, and cashout
 * information for {@link WalletView}.</p>
 */
public class ProfilePresenter implements ProfileActions {
    private final CitrusClient client;
    private final WalletView view;

    /**
     * @param view   UI callback surface for profile updates.
     * @param client SDK client used for profile calls.
     */
    public ProfilePresenter(WalletView view, CitrusClient client) {

        this.client = client;
        this.view = view;

    }

    @Override
    public void loadProfile() {

        // The CitrusUser is passed to the view as received. Nothing is cached here, so every call
        // makes a new request.
        client.getProfileInfo(new Callback<CitrusUser>() {
            @Override
            public void success(CitrusUser citrusUser) {

                view.onProfileLoaded(citrusUser);
            }

            @Override
            public void error(CitrusError error) {

                view.onProfileError(error);

            }
        });

    }

    @Override
    public void loadActiveSubscriptions() {
        // This debug line is written on every call, before the request is sent, whether or not the
        // request succeeds.
        AppLogger.getInstance().logDebug("INit AUtoLoad Get Done");

        client.getActiveSubscriptions(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {

                view.onSubscriptionLoaded(subscriptionResponse);
            }

            @Override
            public void error(CitrusError error) {
                view.onSubscriptionError(error);


            }
        });

    }

    /**
     * Wallet summary failures are reported through onPaymentOptionsError, not onProfileError, which
     * belongs to loadProfile.
     */
    @Override
    public void loadWalletSummary() {
        // The list of payment options goes to the view as received. This presenter does not filter
        // it.
        client.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {

                view.onPaymentOptionsLoaded(paymentOptions);

            }

            @Override
            public void error(CitrusError error) {
                view.onPaymentOptionsError(error);


            }
        });

    }

    @Override
    public void loadCashoutInfo() {

        // Cashout info has its own error method, so a failed cashout lookup does not show up as a
        // profile or wallet error.
        client.getCashoutInfo(new Callback<CashoutInfo>() {
            @Override
            public void success(CashoutInfo cashoutInfo) {
                view.onCashoutInfoLoaded(cashoutInfo);

            }

            @Override
            public void error(CitrusError error) {

                view.onCashoutInfoError(error);

            }
        });
    }

}
