package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.presenter.actions.WalletActions;
import com.fenrorio.sdkui.contract.AddMoneyOptionsView;

import java.util.List;

/**
 * Remote-backed presenter for wallet and add-money funds.
 *
 * <p>Fetches wallet options, triggers wallet payments, and validates load-money
 * options. Wired to {@link AddMoneyOptionsView}.</p>
 */
public class WalletPresenter implements WalletActions {

    private final AddMoneyOptionsView view;
    private final CitrusClient client;

    /**
     * @param view   UI callback surface for wallet actions.
     * @param client SDK client used for wallet calls.
     */
    public WalletPresenter(AddMoneyOptionsView view, CitrusClient client) {

        this.view = view;
        this.client = client;
    }

    /**
     * The list from getWallet goes to the view as received. An empty list is shown like any other;
     * it is not treated as an error.
     */
    @Override
    public void loadWallet() {

        client.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {

                view.onPaymentOptionsLoaded(paymentOptions);
            }

            @Override
            public void error(CitrusError error) {
                view.onPaymentOptionsError(error);

            }
        });

    }

    @Override
    public void payCitrusCash(PaymentType.CitrusCash citrusCash) {
        client.simpliPay(citrusCash, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                view.onWalletPaymentSuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                view.onWalletPaymentError(error);

            }
        });
    }

    /**
     * Load-money errors go to onLoadMoneyError, not to onWalletPaymentError as for Citrus Cash,
     * so the view can tell the two flows apart.
     */
    @Override
    public void payLoadMoney(PaymentType.LoadMoney loadMoney) {

        client.simpliPay(loadMoney, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                view.onLoadMoneySuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {

                view.onLoadMoneyError(error);
            }
        });

    }

    /**
     * Fetches the load-money options from the server on every call and checks the given option
     * against them. A fetch error accepts the option.
     */
    @Override
    public void checkLoadMoneyOption(final PaymentOption paymentOption) {

        client.getLoadMoneyPaymentOptions(new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                if (isValidPaymentOption(paymentOption, merchantPaymentOption)) {
                    view.onOptionAccepted(paymentOption);
                } else {
                    view.onOptionRejected();
                }
            }

            @Override
            public void error(CitrusError error) {
                view.onOptionAccepted(paymentOption);
            }
        });

    }

    /**
     * Shared by checkLoadMoneyOption; the check itself is done by the SDK.
     */
    private boolean isValidPaymentOption(PaymentOption paymentOption, MerchantPaymentOption merchantPaymentOption) {

        return client.validatePaymentOptions(paymentOption, merchantPaymentOption, null);
    }


}
