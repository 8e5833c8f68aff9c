package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.response.CitrusError;

/**
 * View contract for card payment. The PG, split and load-money payments each report success and
 * error through their own methods; showErrorWithRetry also says whether a retry is allowed.
 * showMessage takes an int, not a String.
 */
public interface CardPaymentView extends BaseView {

    /**
     * Show an error at the card number (1, 5), expiry (3, 4) or CVV (6) field.
     */
    void showFieldError(int messageId, int field);

    /**
     * Go on with the saved or validated card.
     *
     * @param cardOption The card to go on with.
     */
    void proceedWithCard(CardOption cardOption);

    /**
     * Show error.
     *
     * @param citrusError The eroor to show.
     * @param retry       Is Retry allowed.
     */
    void showErrorWithRetry(CitrusError citrusError, boolean retry);

    /**
     * Show genetic message.
     *
     * @param message String to be shown.
     */
    void showMessage(int message);

    /**
     * PG payment success.
     *
     * @param transactionResponse Transaction Response.
     */
    void onPgPaymentSuccess(TransactionResponse transactionResponse);

    /**
     * PG payment error.
     *
     * @param citrusError Citrus Error.
     */
    void onPgPaymentError(CitrusError citrusError);

    /**
     * Show bin details.
     *
     * @param binServiceResponse Bin Service Response.
     * @param option             Card option.
     */
    void showBinDetails(BinServiceResponse binServiceResponse, CardOption option);

    /**
     * Split payment success.
     *
     * @param transactionResponse Transaction Response.
     */
    void onSplitPaymentSuccess(TransactionResponse transactionResponse);

    /**
     * Split payment error.
     *
     * @param citrusError error to show.
     */
    void onSplitPaymentError(CitrusError citrusError);

    /**
     * Load money success.
     *
     * @param transactionResponse Transcation Response.
     */
    void onLoadMoneySuccess(TransactionResponse transactionResponse);

    /**
     * Load money error.
     *
     * @param citrusError Citrus Error.
     */
    void onLoadMoneyError(CitrusError citrusError);
}
