package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.presenter.actions.WalletOptionActions;
import com.fenrorio.sdkui.contract.PaymentOptionsView;

import java.util.List;

/**
 * Remote-backed presenter for stored wallet options.
 *
 * <p>Loads stored cards and handles delete operations for
 * {@link PaymentOptionsView}.</p>
 */
public class WalletOptionPresenter implements WalletOptionActions {
    private final PaymentOptionsView view;
    private final CitrusClient client;

    /**
     * @param view   UI callback surface for wallet options.
     * @param client SDK client used for wallet option calls.
     */
    public WalletOptionPresenter(PaymentOptionsView view, CitrusClient client) {
        this.view = view;
        this.client = client;
    }

    /**
     * The stored options go to showOptions unfiltered; an empty list is not an error.
     */
    @Override
    public void loadWalletOptions() {
        client.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptines) {
                view.showOptions(paymentOptines);
            }

            @Override
            public void error(CitrusError error) {
                view.showOptionsError(error);
            }
        });
    }

    /**
     * position is not sent to the server. It is echoed back with isUrgent, so the view can update
     * the right adapter row.
     */
    @Override
    public void deleteWalletOption(final PaymentOption paymentOption, final int position, final boolean isUrgent) {
        client.deletePaymentOption(paymentOption, isUrgent, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {

                view.onOptionDeleted(citrusResponse, position, isUrgent);

            }

            // On failure the view gets only onOptionDeleteError, with no error object, so no error
            // detail reaches it.
            @Override
            public void error(CitrusError error) {
                view.onOptionDeleteError();
            }
        });
    }

}
