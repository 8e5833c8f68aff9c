package com.fenrorio.sdkui.presenter.actions;

/**
 * Presenter actions for profile, subscriptions, and wallet summary.
 *
 * @see com.fenrorio.sdkui.presenter.remote.ProfilePresenter
 * @see com.fenrorio.sdkui.contract.WalletView
 *
 */
public interface ProfileActions {
    /**
     * Loads the current user profile.
     */
    void loadProfile();

    /**
     * Loads active subscription details.
     */
    void loadActiveSubscriptions();

    /**
     * Loads wallet summary for profile screen.
     */
    void loadWalletSummary();

    /**
     * Loads cashout information.
     */
    void loadCashoutInfo();

    }
