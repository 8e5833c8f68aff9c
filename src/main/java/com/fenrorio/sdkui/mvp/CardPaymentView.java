package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.response.CitrusError;

/**
 * View contract for card payment. Errors come through several methods: showErrorWithRetry also
 * says whether a retry is allowed, while showCardError, showDetailedError and handleError carry a
 * CitrusError alone. Transaction results likewise arrive through handleTransaction,
 * showTransactionResult and showTransactionDetails. showMessage takes an int, not a String.
 */
public interface CardPaymentView extends BaseView {

    /**
     * Show bin range for card entered..
     */
    void showBinRange(int minLength, int maxLength);

    /**
     * Show the details for card scheme
     *
     * @param cardOption The stored card to verify
     */
    void showCardOption(CardOption cardOption);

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
     * Handle transaction reponse.
     *
     * @param transactionResponse Transaction Response.
     */
    void handleTransaction(TransactionResponse transactionResponse);

    /**
     * Handle Citrus Error.
     *
     * @param citrusError Citrus Error.
     */
    void handleError(CitrusError citrusError);

    /**
     * Show bin details.
     *
     * @param binServiceResponse Bin Service Response.
     * @param option             Card option.
     */
    void showBinDetails(BinServiceResponse binServiceResponse, CardOption option);

    /**
     * Show Transaction Response.
     *
     * @param transactionResponse Transaction Response.
     */
    void showTransactionResult(TransactionResponse transactionResponse);

    /**
     * Show card Error.
     *
     * @param citrusError error to show.
     */
    void showCardError(CitrusError citrusError);

    /**
     * Show transaction response.
     *
     * @param transactionResponse Transcation Response.
     */
    void showTransactionDetails(TransactionResponse transactionResponse);

    /**
     * Show detailed error.
     *
     * @param citrusError Citrus Error.
     */
    void showDetailedError(CitrusError citrusError);
}
