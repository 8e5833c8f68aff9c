package com.fenrorio.sdkui.contract;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;

import java.util.List;

/**
 * Wallet screen callbacks. Load, save and cashout failures each have their own error method
 * besides showWalletError.
 */
public interface WalletView {

    void showWalletUser(CitrusUser citrusUser);

    void showWalletSubscription(SubscriptionResponse subscriptionResponse);

    void showWalletOptions(List<PaymentOption> paymentOptions);

    void showWalletCashout(CashoutInfo cashoutInfo);

    void showWalletError(CitrusError citrusError);

    void showWalletLoadError(CitrusError citrusError);

    void showWalletSaveError(CitrusError citrusError);

    void showWalletCashoutError(CitrusError citrusError);
}
