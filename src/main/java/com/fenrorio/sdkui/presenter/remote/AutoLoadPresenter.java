package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.presenter.actions.AutoLoadActions;
import com.fenrorio.sdkui.contract.SubscriptionView;

/**
 * Remote-backed presenter for auto-load and subscription flows.
 *
 * <p>Handles auto-load enable/upgrade/deactivate and load money and split payment processing.
 * Wired to {@link SubscriptionView}.</p>
 */
public class AutoLoadPresenter implements AutoLoadActions {
    private final CitrusClient client;
    private final SubscriptionView view;

    /**
     * @param view   UI callback surface for subscription actions.
     * @param client SDK client used for subscription calls.
     */
    public AutoLoadPresenter(SubscriptionView view, CitrusClient client) {

        this.client = client;
        this.view = view;
    }

    /**
     * Load-money results use onLoadMoneySuccess, and split results use onSplitPaymentSuccess, so
     * the view can tell them apart.
     */
    @Override
    public void payLoadMoney(PaymentType.LoadMoney loadMoney) {

        client.simpliPay(loadMoney, new Callback<TransactionResponse>() {

            @Override
            public void success(TransactionResponse transactionResponse) {

                view.onLoadMoneySuccess(transactionResponse);

            }

            @Override
            public void error(CitrusError error) {

                view.onLoadMoneyError(error);

            }
        });

    }

    @Override
    public void paySplit(PaymentType.SplitPayment splitPayment) {
        client.simpliPay(splitPayment, new Callback<TransactionResponse>() {

            @Override
            public void success(TransactionResponse transactionResponse) {

                view.onSplitPaymentSuccess(transactionResponse);

            }

            @Override
            public void error(CitrusError error) {
                view.onSplitPaymentError(error);

            }
        });
    }

    /**
     * The request carries neither argument. paymentOption and loadAmount are only held so
     * they can be handed back to the view with the response.
     */
    @Override
    public void deactivateSubscription(final PaymentOption paymentOption, final Amount loadAmount) {

        client.deActivateSubscription(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {

                view.onAutoLoadDeactivated(subscriptionResponse, paymentOption, loadAmount);
            }

            @Override
            public void error(CitrusError error) {

                view.onAutoLoadDeactivateError(error);

            }
        });
    }

    /**
     * Precondition: paymentType must be a PaymentType.LoadMoney. Any other subtype throws
     * ClassCastException here, before a request is made.
     */
    @Override
    public void enableAutoLoad(PaymentType paymentType, Amount threshold, Amount topUp) {
        client.autoLoadMoney((PaymentType.LoadMoney) paymentType, threshold, topUp, new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {
                view.onAutoLoadSubscribed(subscriptionResponse);
            }

            @Override
            public void error(CitrusError error) {
                view.onAutoLoadError(error);

            }
        });
    }


    /**
     * Same LoadMoney precondition as enableAutoLoad. Both report to onAutoLoadSubscribed and
     * onAutoLoadError, so the view cannot tell from the callback whether an enable or an
     * upgrade finished.
     */
    @Override
    public void upgradeAutoLoad(PaymentType paymentType, Amount threshold, Amount topUpAmount) {
        // The SDK call takes the two amounts in the opposite order.
        client.updateSubscriptiontoHigherValue((PaymentType.LoadMoney) paymentType, topUpAmount, threshold, new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse subscriptionResponse) {

                view.onAutoLoadSubscribed(subscriptionResponse);
            }

            @Override
            public void error(CitrusError error) {
                view.onAutoLoadError(error);


            }
        });
    }

}
