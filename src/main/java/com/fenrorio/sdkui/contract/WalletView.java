package com.fenrorio.sdkui.contract;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

import java.util.List;

/**
 * Wallet screen results from ProfilePresenter: the profile, the subscription, the payment options
 * and the cashout info each have their own result and error method.
 */
public interface WalletView {

    void onProfileLoaded(CitrusUser citrusUser);

    void onSubscriptionLoaded(SubscriptionResponse subscriptionResponse);

    void onPaymentOptionsLoaded(List<PaymentOption> paymentOptions);

    void onCashoutInfoLoaded(CashoutInfo cashoutInfo);

    void onProfileError(CitrusError citrusError);

    void onSubscriptionError(CitrusError citrusError);

    void onPaymentOptionsError(CitrusError citrusError);

    void onCashoutInfoError(CitrusError citrusError);
}
