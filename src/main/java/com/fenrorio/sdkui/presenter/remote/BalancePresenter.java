package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.presenter.actions.BalanceActions;
import com.fenrorio.sdkui.contract.AddMoneyView;

/**
 * Remote-backed presenter for balance operations.
 *
 * <p>Loads the user wallet balance and notifies {@link AddMoneyView}.</p>
 */
public class BalancePresenter implements BalanceActions {

    private final AddMoneyView view;
    private final CitrusClient client;

    /**
     * @param view   UI callback surface for balance updates.
     * @param client SDK client for balance calls.
     */
    public BalancePresenter(AddMoneyView view, CitrusClient client) {
        this.view = view;
        this.client = client;
    }

    /**
     * Fetches the balance once per call and keeps no copy. The amount or the error goes straight
     * to the view, so repeated calls send repeated requests.
     */
    @Override
    public void loadBalance() {
        client.getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount amount) {
                view.onBalanceLoaded(amount);
            }

            @Override
            public void error(CitrusError error) {
                view.onBalanceError(error);
            }
        });

    }
}
