/*
 * Sends card requests through the CitrusClient and reports each result to an AddCardView. Every
 * method fires one asynchronous SDK call and returns. The answer comes back through a success or
 * error callback, and each callback calls one view method. Both BIN lookups use getBINDetails but
 * differ in what follows: the full lookup lets the view route a payment, and the quick one only
 * shows the card info. The three payment methods all use simpliPay and differ only in which pair
 * of view methods they report to.
 */
package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.presenter.actions.CardActions;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.contract.AddCardView;

/**
 * Remote-backed presenter for card payment operations.
 *
 * <p>Coordinates card saving, BIN lookups and payments. Wired to
 * {@link AddCardView}.</p>
 */
public class CardPresenter implements CardActions {

    /**
     * Both fields are set once in the constructor and shared by every callback.
     */
    private final AddCardView view;
    private final CitrusClient client;

    /**
     * @param view   UI callback surface for card actions.
     * @param client SDK client used for PG calls.
     */
    public CardPresenter(AddCardView view, CitrusClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public void saveCardOption(final CardOption cardOption) {
        // cardOption is final so both callbacks can hand it back to the view with the outcome,
        // telling the view which card the result belongs to.
        client.savePaymentOption(cardOption, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                view.onCardSaved(citrusResponse, cardOption);
            }

            @Override
            public void error(CitrusError error) {
                view.onCardSaveError(error, cardOption);
            }
        });
    }

    /**
     * Looks up BIN details, then hands the result, the transaction type and the store flag to the
     * view, which routes the payment.
     */
    @Override
    public void loadBinDetails(final CardOption cardOption, final String transactionType, final boolean storeOption) {
        client.getBINDetails(cardOption, new Callback<BinServiceResponse>() {
            @Override
            public void success(BinServiceResponse binServiceResponse) {
                view.routeCardPayment(binServiceResponse, cardOption, transactionType, storeOption);
            }

            @Override
            public void error(CitrusError error) {
                // This true flag, against false in loadBinDetailsQuick, is the only difference
                // between the two failure reports, so the view can tell which lookup failed.
                view.showCardFailure(error, true);
            }
        });
    }

    @Override
    public void loadBinDetailsQuick(final CardOption cardOption) {
        // Only this lookup is logged. Its result reaches the view with no transaction type or
        // store flag, so no payment is routed from here.
        AppLogger.getInstance().logDebug("Bin Service Called");
        client.getBINDetails(cardOption, new Callback<BinServiceResponse>() {
            @Override
            public void success(BinServiceResponse binServiceResponse) {

                view.showBinInfo(binServiceResponse, cardOption);

            }

            @Override
            public void error(CitrusError error) {
                view.showCardFailure(error, false);
            }
        });
    }

    @Override
    public void payWithPg(PaymentType.PGPayment pgPayment) {

        // PG, split and load-money payments all go through simpliPay. Each kind has its own
        // success and error view methods, so the view knows which kind finished.
        client.simpliPay(pgPayment, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                view.onPgPaymentSuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                view.onPgPaymentError(error);
            }
        });

    }

    @Override
    public void paySplit(PaymentType.SplitPayment splitPayment) {

        client.simpliPay(splitPayment, new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                view.onSplitPaymentSuccess(transactionResponse);
            }

            @Override
            public void error(CitrusError error) {

                view.onSplitPaymentError(error);
            }
        });
    }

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


}
