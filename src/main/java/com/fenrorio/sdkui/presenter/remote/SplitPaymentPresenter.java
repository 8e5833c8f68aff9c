/*
 * Drives the split-payment flow through the CitrusClient: it loads the wallet and payment
 * distribution, checks a netbanking option against the merchant's options, logs the user in and
 * sends split payments. Each method starts one asynchronous SDK call and returns. The
 * NetbankingView learns the outcome only from the callback method invoked later. Apart from the
 * client and the view, no state is held between calls.
 */
package com.fenrorio.sdkui.presenter.remote;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.presenter.actions.SplitPaymentActions;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.contract.NetbankingView;

import java.util.List;

/**
 * Remote-backed presenter for split and split-load payments.
 *
 * <p>Handles split payments, login, payment distribution and netbanking option
 * checks. Wired to {@link NetbankingView}.</p>
 */
public class SplitPaymentPresenter implements SplitPaymentActions {

    /**
     * Set once in the constructor and used by every callback. No other state is kept between
     * calls.
     */
    private final CitrusClient client;
    private final NetbankingView view;

    /**
     * @param view   UI callback surface for split payments.
     * @param client SDK client used for split payment calls.
     */
    public SplitPaymentPresenter(NetbankingView view, CitrusClient client) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void paySplit(PaymentType.SplitPayment splitPayment) {
        // A ready-made SplitPayment is reported through the wallet payment methods.
        // createSplitPayment reports through the split payment methods instead, so the view can
        // tell which path the payment took.
        client.simpliPay(splitPayment, new Callback<TransactionResponse>() {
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
     * Wallet errors go to onPaymentOptionsError, apart from the payment errors in paySplit.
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
    public void createSplitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean useCitrusCash, boolean useMVC) {
        // The SplitPayment constructor can throw CitrusException, so it is built inside the try.
        // If it throws, simpliPay is never called.
        try {
            final PaymentType.SplitPayment splitPayment = new PaymentType.SplitPayment(amount, billUrl, paymentOption, useCitrusCash, useMVC);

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

        } catch (CitrusException citrusException) {

            AppLogger.getInstance().logException("CitrusException", citrusException);
            // The exception is logged, and the view gets a locally built CitrusError with FAILED
            // status. It arrives through the same error method as a server-side split failure, so
            // the view handles both through one path.
            view.onSplitPaymentError(new CitrusError("Payment Type Exception", CitrusResponse.Status.FAILED));
        }
    }

    @Override
    public void startLogin(CitrusLoginApi loginApi) {

        // The listener is set before doLogin so the login outcome comes back to this view. Success
        // reports the user as linked with true, and an error goes to onLinkFailed.
        loginApi.setListener(new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onLoginSuccess() {

                view.onUserLinked(true);
            }

            @Override
            public void onError(CitrusError citrusError) {

                view.onLinkFailed(citrusError);


            }

            @Override
            public void onLoginCancelled() {

            }
        });

        client.doLogin(loginApi);


    }

    /**
     * A success only calls onWalletLoginSuccess; no data request is made here.
     */
    @Override
    public void startLoginThenLoad(CitrusLoginApi loginApi) {

        // Uses the wallet login callbacks instead of the link callbacks in startLogin, so the view
        // can tell which login finished.
        loginApi.setListener(new CitrusLoginApi.CitrusLoginApiListener() {
            @Override
            public void onLoginSuccess() {

                view.onWalletLoginSuccess();

            }

            @Override
            public void onError(CitrusError citrusError) {


                view.onWalletLoginError(citrusError);
            }

            // Cancellation is reported, so the view does not stay busy after the login screen is
            // closed.
            @Override
            public void onLoginCancelled() {

                view.onWalletLoginCancelled();

            }
        });

        // As in startLogin, the listener is attached before doLogin so that the outcome is routed
        // to this view.
        client.doLogin(loginApi);

    }


    /**
     * Distribution errors go to onPaymentDistributionError, separate from the payment error paths.
     */
    @Override
    public void loadPaymentDistribution(Amount amount) {
        // Passes the amount straight to the SDK. The returned PaymentDistribution is not inspected
        // here.
        client.getPaymentDistribution(amount, new Callback<PaymentDistribution>() {
            @Override
            public void success(PaymentDistribution paymentDistribution) {
                view.onPaymentDistributionLoaded(paymentDistribution);
            }

            @Override
            public void error(CitrusError error) {

                view.onPaymentDistributionError(error);

            }
        });
    }


    /**
     * Fetches the merchant options on every call. On a fetch error the option goes to
     * onNetbankingOptionAccepted, the same as an option that passes validation.
     */
    @Override
    public void checkNetbankingOption(final NetbankingOption paymentOption) {

        client.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {
            @Override
            public void success(MerchantPaymentOption merchantPaymentOption) {
                // Validation is left to the client, which compares the chosen option with the
                // merchant options just fetched. A failed check calls onNetbankingOptionRejected
                // with no argument.
                if (isValidPaymentOption(paymentOption, merchantPaymentOption)) {
                    view.onNetbankingOptionAccepted(paymentOption);
                } else {
                    view.onNetbankingOptionRejected();
                }
            }

            @Override
            public void error(CitrusError error) {
                view.onNetbankingOptionAccepted(paymentOption);
            }
        });

    }

    private boolean isValidPaymentOption(PaymentOption paymentOption, MerchantPaymentOption merchantPaymentOption) {

        // The third argument is passed as null, and the client's result is returned as is.
        return client.validatePaymentOptions(paymentOption, merchantPaymentOption, null);
    }


}
