package com.fenrorio.sdkui.presenter.actions;

/**
 * Presenter actions for fetching merchant payment options.
 *
 * @see com.fenrorio.sdkui.presenter.remote.MerchantOptionsPresenter
 * @see com.fenrorio.sdkui.presenter.BankListPresenter
 *
 */
public interface MerchantOptionsActions {
    /**
     * Loads merchant payment options.
     */
    void loadMerchantOptions();

    /**
     * Loads load money payment options.
     */
    void loadLoadMoneyOptions();
}
