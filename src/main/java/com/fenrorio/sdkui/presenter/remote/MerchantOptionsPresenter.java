/*
 * Fetches payment options from the CitrusClient and hands them to a BankListPresenter. Both
 * methods send one asynchronous request and return. The result or error comes back through the
 * same two receiver methods, so the receiver cannot tell from the callback which list arrived.
 */
package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.presenter.actions.MerchantOptionsActions;
import com.fenrorio.sdkui.presenter.BankListPresenter;

/**
 * Remote-backed presenter for merchant payment options.
 *
 * <p>Loads merchant or load-money options and forwards to
 * {@link BankListPresenter}.</p>
 */
public class MerchantOptionsPresenter implements MerchantOptionsActions {

    /**
     * Typed as BankListPresenter, which receives the results in place of a view.
     */
    private final BankListPresenter view;
    private final CitrusClient client;

    /**
     * @param view   UI callback surface for merchant options.
     * @param client SDK client used for merchant options.
     */
    public MerchantOptionsPresenter(BankListPresenter view, CitrusClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public void loadMerchantOptions() {

        // Differs from loadLoadMoneyOptions only in the SDK request. Success and error land in the
        // same receiver methods.
        client.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                view.showPaymentOptions(merchantPaymentOption);
            }

            @Override
            public void error(CitrusError error) {
                // The error is passed through unchanged. No retry is made and no fallback list is
                // used.
                view.showBankListError(error);
            }
        });

    }

    @Override
    public void loadLoadMoneyOptions() {

        client.getLoadMoneyPaymentOptions(new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                view.showPaymentOptions(merchantPaymentOption);
            }

            @Override
            public void error(CitrusError error) {
                view.showBankListError(error);
            }
        });

    }
}
