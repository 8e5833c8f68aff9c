package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;

/**
 * Presenter actions for subscription and auto-load operations.
 *
 * @see com.fenrorio.sdkui.presenter.remote.AutoLoadPresenter
 * @see com.fenrorio.sdkui.contract.SubscriptionView
 *
 */
public interface AutoLoadActions {
    /**
     * Pays using Load Money payment.
     *
     * @param loadMoney LoadMoney payment.
     */
    void payLoadMoney(PaymentType.LoadMoney loadMoney);

    /**
     * Pays using a split payment.
     *
     * @param splitPayment Split payment to process.
     */
    void paySplit(PaymentType.SplitPayment splitPayment);

    /**
     * Deactivates an existing subscription.
     *
     * @param paymentOption Current payment option.
     * @param loadAmount Amount to load once the subscription is set up again.
     */
    void deactivateSubscription(PaymentOption paymentOption, Amount loadAmount);

    /**
     * Enables auto-load with the given payment type and amounts.
     *
     * @param paymentType  Selected payment type.
     * @param threshold    Auto-load threshold.
     * @param topUpAmount  Top-up amount.
     */
    void enableAutoLoad(PaymentType paymentType, Amount threshold, Amount topUpAmount);

    /**
     * Upgrades an auto-load subscription to a higher value.
     *
     * @param paymentType  Selected payment type.
     * @param threshold    Auto-load threshold.
     * @param topUpAmount  Top-up amount.
     */
    void upgradeAutoLoad(PaymentType paymentType, Amount threshold, Amount topUpAmount);
}
