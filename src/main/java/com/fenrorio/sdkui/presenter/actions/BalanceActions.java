package com.fenrorio.sdkui.presenter.actions;

/**
 * Presenter actions for fetching wallet balance.
 *
 * @see com.fenrorio.sdkui.presenter.remote.BalancePresenter
 * @see com.fenrorio.sdkui.contract.AddMoneyView
 *
 */
public interface BalanceActions {
    /**
     * Loads the user's wallet balance.
     */
    void loadBalance();
}
