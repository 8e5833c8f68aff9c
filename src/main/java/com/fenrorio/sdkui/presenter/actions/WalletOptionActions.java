package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.payment.PaymentOption;

/**
 * Stored wallet payment option actions.
 *
 * @see com.fenrorio.sdkui.presenter.remote.WalletOptionPresenter
 * @see com.fenrorio.sdkui.contract.PaymentOptionsView
 *
 */
public interface WalletOptionActions {
    /**
     * Loads stored wallet options.
     */
    void loadWalletOptions();

    /**
     * Deletes a stored wallet option.
     *
     * @param paymentOption Option to delete.
     * @param position      Adapter position of option.
     * @param isUrgent      Flag passed on to the delete call.
     */
    void deleteWalletOption(PaymentOption paymentOption, int position, boolean isUrgent);
}
