package com.fenrorio.sdkui.contract;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

/**
 * Most methods pair a success result with a CitrusError counterpart for the same stage.
 */
public interface SubscriptionView {

    void showSubscriptionTransaction(TransactionResponse transactionResponse);

    void showSubscriptionError(CitrusError citrusError);

    void showSubscriptionResult(TransactionResponse transactionResponse);

    void showSubscriptionResultError(CitrusError citrusError);

    /**
     * Delivers the subscription, the payment option and the current balance in one call.
     */
    void showSubscriptionDetails(SubscriptionResponse subscriptionResponse, PaymentOption paymentOptions, Amount balance);

    void showSubscriptionCancelError(CitrusError citrusError);

    void showSubscriptionResponse(SubscriptionResponse subscriptionResponse1);

    void showSubscriptionFailure(CitrusError citrusError);
}
