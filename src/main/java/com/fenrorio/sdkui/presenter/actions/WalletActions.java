package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;

/**
 * Presenter actions for wallet and add money payments.
 *
 * @see com.fenrorio.sdkui.presenter.remote.WalletPresenter
 * @see com.fenrorio.sdkui.contract.AddMoneyOptionsView
 *
 */
public interface WalletActions {
    /**
     * Loads wallet payment options.
     */
    void loadWallet();

    /**
     * Pays using Citrus Cash.
     *
     * @param citrusCash CitrusCash wallet payment.
     */
    void payCitrusCash(PaymentType.CitrusCash citrusCash);

    /**
     * Pays using Load Money options.
     *
     * @param loadMoney LoadMoney payment.
     */
    void payLoadMoney(PaymentType.LoadMoney loadMoney);

    /**
     * Checks a load money option for add money flow.
     *
     * @param paymentOption Payment option to validate.
     */
    void checkLoadMoneyOption(PaymentOption paymentOption);

}
