package com.fenrorio.sdkui.contract;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

/**
 * Results from AutoLoadPresenter: most methods pair a success result with a CitrusError
 * counterpart for the same stage.
 */
public interface SubscriptionView {

    void onLoadMoneySuccess(TransactionResponse transactionResponse);

    void onLoadMoneyError(CitrusError citrusError);

    void onSplitPaymentSuccess(TransactionResponse transactionResponse);

    void onSplitPaymentError(CitrusError citrusError);

    /**
     * Delivers the subscription, the payment option and the load amount in one call.
     */
    void onAutoLoadDeactivated(SubscriptionResponse subscriptionResponse, PaymentOption paymentOption, Amount loadAmount);

    void onAutoLoadDeactivateError(CitrusError citrusError);

    void onAutoLoadSubscribed(SubscriptionResponse subscriptionResponse);

    void onAutoLoadError(CitrusError citrusError);
}
