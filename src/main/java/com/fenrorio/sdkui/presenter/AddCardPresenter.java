/*
 * Drives adding a card. submitCard checks that the number is not empty, builds a card option and
 * asks the CardActions service for BIN details. routeCardPayment turns the BIN response into a
 * debit or credit option and checks it against merchant or load money options. It then saves the
 * card or proceeds with it. Service results come back through the AddCardView methods and go on to
 * the CardPaymentView, most of them after dismissing progress. PG, split and load money payments
 * are forwarded to the service unchanged.
 */
package com.fenrorio.sdkui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.presenter.actions.CardActions;
import com.fenrorio.sdkui.presenter.remote.CardPresenter;
import com.fenrorio.sdkui.mvp.CardPaymentView;
import com.fenrorio.sdkui.contract.AddCardView;
import com.fenrorio.sdkui.ui.utils.AppLogger;

public class AddCardPresenter implements AddCardView {

    /**
     * Receives every progress, message, field error and result display call.
     */
    private CardPaymentView view;

    private final Context context;

    /**
     * Shared client from CitrusClient.getInstance, used for the one tap check, option fetches and
     * validation.
     */
    private CitrusClient client;

    /**
     * Built with this presenter, which receives its results through the AddCardView methods below.
     */
    private CardActions service;

    public AddCardPresenter(CardPaymentView view, Context context) {
        this.view = view;
        this.context = context;
        client = CitrusClient.getInstance(context);
        service = new CardPresenter(this, client);
    }

    @Override
    public void onCardSaved(CitrusResponse citrusResponse, CardOption selectedOption) {
        AppLogger.getInstance().logDebug("IAddCardPresenterImpl Saved card");
        view.proceedWithCard(selectedOption);
    }

    /**
     * A failed save still proceeds with the card, the same as a successful one; only the error's
     * message and status code are logged.
     */
    @Override
    public void onCardSaveError(CitrusError citrusError, CardOption selectedOption) {
        AppLogger.getInstance().logDebug("IAddCardPresenterImpl could not save Card " + citrusError.getMessage());
        AppLogger.getInstance().logDebug("IAddCardPresenterImpl could not save Card " + citrusError.getStatusCode());
        view.proceedWithCard(selectedOption);
    }

    /**
     * Decides whether to save before paying. With one tap payment supported, storeOption decides,
     * and false goes straight to proceedWithCard. Without one tap support the card is saved
     * whatever storeOption says. Example: one tap true with storeOption false sends no save
     * request, while one tap false with storeOption false still saves. onCardSaved and
     * onCardSaveError both proceed with the card, so a save leads to proceedWithCard either way.
     */
    private void saveCard(CardOption cardOption, boolean storeOption) {
        AppLogger.getInstance().logDebug("IAddCardPresenterImpl saving card");
        if (client.isOneTapPaymentSupported()) {
            if (storeOption) {
                view.showMessage(R.string.text_saving_card);
                service.saveCardOption(cardOption);
            } else {
                view.proceedWithCard(cardOption);
            }
        } else {
            view.showMessage(R.string.text_saving_card);
            service.saveCardOption(cardOption);
        }
    }

    /**
     * Checks the user's option against the fetched merchant options through the client, passing
     * null as the third argument.
     */
    private boolean validateOptions(PaymentOption userPaymentOption, MerchantPaymentOption merchantPaymentOption) {
        return client.validatePaymentOptions(userPaymentOption, merchantPaymentOption, null);
    }

    /**
     * Forwarded with no progress message and no checks.
     */
    public void payWithPg(PaymentType.PGPayment pgPayment) {
        service.payWithPg(pgPayment);
    }

    /**
     * Turns a BIN lookup into a card payment. A null response gives the BIN service failure error.
     * A null scheme or empty card type gives the invalid card field error. Otherwise the type
     * picks a debit or credit option, and if neither fits, the empty option error is shown. Every
     * error here dismisses progress first, except the scheme check on the built option.
     */
    @Override
    public void routeCardPayment(BinServiceResponse binServiceResponse, CardOption cardOption, String transactionType, boolean storeOption) {
        PaymentOption paymentOption = null;
        if (binServiceResponse != null) {
            if ((binServiceResponse.getCardScheme() != null) && !TextUtils.isEmpty(binServiceResponse.getCardType())) {
                // contains is case sensitive, while equalsIgnoreCase only matches the whole word.
                // Example: "Debit Card" and "debit" both give a debit option, but "DEBIT CARD"
                // matches neither check and, also failing the credit check, ends in the empty
                // option error. Debit is tested first, so a type containing both words counts as
                // debit.
                if ((binServiceResponse.getCardType().contains("Debit")) || (binServiceResponse.getCardType().equalsIgnoreCase("Debit"))) {
                    AppLogger.getInstance().logDebug("IAddCardPresenterImpl", "Debit card Selected");
                    paymentOption = new DebitCardOption(cardOption.getCardHolderName(), cardOption.getCardNumber(), cardOption.getCardCVV(),
                            Month.getMonth(cardOption.getCardExpiryMonth()), Year.getYear(cardOption.getCardExpiryYear()));
                } else if ((binServiceResponse.getCardType().contains("Credit")) || (binServiceResponse.getCardType().equalsIgnoreCase("Credit"))) {
                    AppLogger.getInstance().logDebug("IAddCardPresenterImpl Credit card Selected");
                    paymentOption = new CreditCardOption(cardOption.getCardHolderName(), cardOption.getCardNumber(), cardOption.getCardCVV(),
                            Month.getMonth(cardOption.getCardExpiryMonth()), Year.getYear(cardOption.getCardExpiryYear()));
                }
                if (paymentOption != null) {
                    // Copied to a final local so that the callbacks below can use it.
                    final PaymentOption cardPaymentOption = paymentOption;
                    // Checks the scheme on the newly built option rather than on the BIN response;
                    // if it is null, the field error is shown without dismissing progress.
                    if (((CardOption) cardPaymentOption).getCardScheme() != null) {
                        // Only "trans_quick_pay" validates against merchant options; any other
                        // type validates against load money options.
                        if (transactionType.equals("trans_quick_pay")) {
                            client.getMerchantPaymentOptions(new Callback<MerchantPaymentOption>() {
                                @Override
                                public void success(MerchantPaymentOption merchantPaymentOption) {
                                    // A rejected option stops the flow with a cancelable not
                                    // supported error and no save.
                                    if (validateOptions(cardPaymentOption, merchantPaymentOption))
                                        saveCard(((CardOption) cardPaymentOption), storeOption);
                                    else {
                                        view.dismissProgress();
                                        view.showErrorWithRetry(new CitrusError(context.getString(R.string.msg_payment_optn_not_supported),
                                                CitrusResponse.Status.FAILED), true);
                                    }
                                }

                                // If the options cannot be fetched, the card goes on to saveCard
                                // without validation.
                                @Override
                                public void error(CitrusError error) {
                                    saveCard(((CardOption) cardPaymentOption), storeOption);
                                }
                            });
                        } else {
                            // Same validation as the quick pay branch, against load money options
                            // instead.
                            client.getLoadMoneyPaymentOptions(new Callback<MerchantPaymentOption>() {
                                @Override
                                public void success(MerchantPaymentOption merchantPaymentOption) {
                                    if (validateOptions(cardPaymentOption, merchantPaymentOption))
                                        saveCard(((CardOption) cardPaymentOption), storeOption);
                                    else {
                                        view.dismissProgress();
                                        view.showErrorWithRetry(new CitrusError(context.getString(R.string.msg_payment_optn_not_supported),
                                                CitrusResponse.Status.FAILED), true);
                                    }
                                }

                                @Override
                                public void error(CitrusError error) {
                                    saveCard(((CardOption) cardPaymentOption), storeOption);
                                }
                            });
                        }
                    } else {
                        view.showFieldError(R.string.err_invalid_card, 5);
                    }
                } else {
                    view.dismissProgress();
                    view.showErrorWithRetry(new CitrusError(context.getString(R.string.msg_payment_optn_empty),
                            CitrusResponse.Status.FAILED), true);
                }
            } else {
                view.dismissProgress();
                view.showFieldError(R.string.err_invalid_card, 5);
            }
        } else {
            view.dismissProgress();
            view.showErrorWithRetry(new CitrusError(context.getString(R.string.msg_bin_service_failed),
                    CitrusResponse.Status.FAILED), true);
        }
    }

    @Override
    public void showCardFailure(CitrusError citrusError, boolean cancelable) {
        // dismissProgress runs before each of these results is shown. onLoadMoneySuccess and
        // onLoadMoneyError forward without it.
        view.dismissProgress();
        view.showErrorWithRetry(citrusError, cancelable);
    }

    @Override
    public void onPgPaymentSuccess(TransactionResponse transactionResponse) {
        view.dismissProgress();
        view.onPgPaymentSuccess(transactionResponse);
    }

    @Override
    public void onPgPaymentError(CitrusError citrusError) {
        view.dismissProgress();
        view.onPgPaymentError(citrusError);
    }

    /**
     * Passed through without dismissing progress, unlike the failure and payment results.
     */
    @Override
    public void showBinInfo(BinServiceResponse binServiceResponse, CardOption cardOption) {
        view.showBinDetails(binServiceResponse, cardOption);
    }

    /**
     * Only the card number is checked here; expiry and CVV go to the BIN lookup as given. An empty
     * number stops with a field error and no progress message.
     */
    public void submitCard(String cardNumber, Month expiryMonth, Year expiryYear,
                           String cvvNumber, String transactionType, boolean storeOption) {
        if (validateCardNumber(cardNumber)) {
            AppLogger.getInstance().logDebug("IAddCardPresenterImpl selected month" + expiryMonth);
            AppLogger.getInstance().logDebug("IAddCardPresenterImpl selected year" + expiryYear);
            // Built as a credit option with an empty holder name. The real type is decided after
            // the BIN lookup, and transactionType is passed separately.
            CreditCardOption cardOption = new CreditCardOption("", cardNumber, cvvNumber, expiryMonth, expiryYear);
            view.showStatusMessage(R.string.progrees_msg_processing);
            service.loadBinDetails(cardOption, transactionType, storeOption);
        }
    }

    public void paySplit(PaymentType.SplitPayment splitPayment) {
        service.paySplit(splitPayment);
    }

    @Override
    public void onSplitPaymentSuccess(TransactionResponse transactionResponse) {
        view.dismissProgress();
        view.onSplitPaymentSuccess(transactionResponse);
    }

    @Override
    public void onSplitPaymentError(CitrusError citrusError) {
        view.dismissProgress();
        view.onSplitPaymentError(citrusError);
    }

    public void payLoadMoney(PaymentType.LoadMoney loadMoney) {
        service.payLoadMoney(loadMoney);
    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse transactionResponse) {
        view.onLoadMoneySuccess(transactionResponse);
    }

    @Override
    public void onLoadMoneyError(CitrusError citrusError) {
        view.onLoadMoneyError(citrusError);
    }

    /**
     * Goes to the quick BIN lookup with no transaction type or store flag.
     */
    public void loadBinDetailsQuick(CreditCardOption cardOption) {
        service.loadBinDetailsQuick(cardOption);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both show the enter card number error and
     * return false.
     */
    private boolean validateCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            view.showFieldError(R.string.err_enter_card_number, 1);
            return false;
        } else {
            return true;
        }
    }
}
