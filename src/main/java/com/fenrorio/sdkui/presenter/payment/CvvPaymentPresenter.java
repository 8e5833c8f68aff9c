package com.fenrorio.sdkui.presenter.payment;

import android.content.Context;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.SubscriptionView;
import com.fenrorio.sdkui.mvp.WalletView;
import com.fenrorio.sdkui.presenter.actions.AutoLoadActions;
import com.fenrorio.sdkui.presenter.remote.AutoLoadPresenter;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;

/**
 * Pays with a saved card once its CVV is entered: a PG payment through the host, a split, a load
 * money, or an auto-load subscription. AutoLoadPresenter gets this instance, so its results arrive
 * through these overrides. Progress is dismissed before each result goes to the view.
 */
public class CvvPaymentPresenter implements SubscriptionView {

    private final WalletView view;

    private final Context context;

    private final AutoLoadActions service;

    /**
     * Kept from processPayment for setupAutoLoad: upgrade the subscription instead of making one.
     */
    private boolean autoLoadUpdate;

    public CvvPaymentPresenter(WalletView view, Context context) {
        this.view = view;
        this.context = context;
        service = new AutoLoadPresenter(this, CitrusClient.getInstance(context));
    }

    public void processPayment(PaymentOption paymentOption, String cvv, boolean autoLoadUpdate, boolean autoLoad,
                               boolean pgPayment, boolean splitPay, boolean deactivateFirst, boolean useWallet,
                               Amount loadAmount) {
        CardOption cardOption = (CardOption) paymentOption;
        // AMEX takes four digits, every other scheme three.
        int cvvLength = (cardOption.getCardScheme() == CardOption.CardScheme.AMEX) ? 4 : 3;
        if (cvv == null || cvv.length() != cvvLength) {
            view.showWalletMessage(context.getString(R.string.err_invalid_cvv));
            return;
        }
        cardOption.setCardCVV(cvv);
        view.hideKeyboard();

        if (autoLoad) {
            this.autoLoadUpdate = autoLoadUpdate;
            // Both paths end in the view's setupAutoLoad, which hands back the auto-load amounts
            // for setupAutoLoad here.
            if (deactivateFirst) {
                view.showStatusMessage(R.string.progrees_msg_deactivating_autoload);
                service.deactivateSubscription(cardOption, loadAmount);
            } else {
                view.showStatusMessage(R.string.progress_msg_updating_autoload_subscription);
                view.setupAutoLoad(cardOption, loadAmount);
            }
        } else if (pgPayment) {
            view.payWithCard(cardOption);
        } else {
            view.showStatusMessage(R.string.progress_msg_processing_payment);
            try {
                if (splitPay) {
                    service.paySplit(new PaymentType.SplitPayment(loadAmount, CitrusFlowManager.billGenerator,
                            cardOption, useWallet, useWallet));
                } else {
                    service.payLoadMoney(new PaymentType.LoadMoney(loadAmount, CitrusFlowManager.returnURL, cardOption));
                }
            } catch (CitrusException e) {
                AppLogger.getInstance().logException("CitrusException", e);
                view.dismissProgress();
                view.showWalletMessage(e.getMessage());
            }
        }
    }

    /**
     * amount is charged to the card as the subscription's load money; threshold and autoLoadAmount
     * are the subscription's amounts.
     */
    public void setupAutoLoad(PaymentOption paymentOption, Amount amount, Amount autoLoadAmount, Amount threshold) {
        try {
            PaymentType.LoadMoney loadMoney = new PaymentType.LoadMoney(amount, CitrusFlowManager.returnURL, paymentOption);
            if (autoLoadUpdate) {
                service.upgradeAutoLoad(loadMoney, threshold, autoLoadAmount);
            } else {
                service.enableAutoLoad(loadMoney, threshold, autoLoadAmount);
            }
        } catch (CitrusException e) {
            AppLogger.getInstance().logException("CitrusException", e);
            view.dismissProgress();
            view.onAutoLoadError(new CitrusError(e.getMessage(), CitrusResponse.Status.FAILED));
        }
    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse transactionResponse) {
        view.dismissProgress();
        view.onLoadMoneySuccess(transactionResponse);
    }

    @Override
    public void onLoadMoneyError(CitrusError citrusError) {
        view.dismissProgress();
        view.onLoadMoneyError(citrusError);
    }

    @Override
    public void onSplitPaymentSuccess(TransactionResponse transactionResponse) {
        view.dismissProgress();
        view.onSplitPaymentSuccess(transactionResponse);
    }

    @Override
    public void onSplitPaymentError(CitrusError citrusError) {
        view.dismissProgress();
        view.onSplitPaymentError(citrusError);
    }

    @Override
    public void onAutoLoadDeactivated(SubscriptionResponse subscriptionResponse, PaymentOption paymentOption, Amount loadAmount) {
        // The old subscription is off; the new one is set up with the same card and amount.
        view.updateProgressMessage(R.string.progress_msg_updating_autoload_subscription);
        view.setupAutoLoad(paymentOption, loadAmount);
    }

    @Override
    public void onAutoLoadDeactivateError(CitrusError citrusError) {
        view.dismissProgress();
        view.onAutoLoadDeactivateError(citrusError);
    }

    @Override
    public void onAutoLoadSubscribed(SubscriptionResponse subscriptionResponse) {
        view.dismissProgress();
        view.onAutoLoadSubscribed(subscriptionResponse);
    }

    @Override
    public void onAutoLoadError(CitrusError citrusError) {
        view.dismissProgress();
        view.onAutoLoadError(citrusError);
    }
}
