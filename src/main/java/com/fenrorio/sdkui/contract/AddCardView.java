/*
 * Card entry callbacks used by AddCardPresenter. The save, PG payment, split payment and load
 * money stages each report a success and a CitrusError result. routeCardPayment and showBinInfo
 * carry a BIN lookup result with its card, and showCardFailure carries an error to show with a
 * cancelable flag.
 */
package com.fenrorio.sdkui.contract;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

public interface AddCardView {

    void onCardSaved(CitrusResponse citrusResponse, CardOption selectedOption);

    void onCardSaveError(CitrusError citrusError, CardOption selectedOption);

    void routeCardPayment(BinServiceResponse binServiceResponse, CardOption cardOption, String transactionType, boolean storeOption);

    void showCardFailure(CitrusError citrusError, boolean cancelable);

    void onPgPaymentSuccess(TransactionResponse transactionResponse);

    void onPgPaymentError(CitrusError citrusError);

    void showBinInfo(BinServiceResponse binServiceResponse, CardOption cardOption);

    void onSplitPaymentSuccess(TransactionResponse transactionResponse);

    void onSplitPaymentError(CitrusError citrusError);

    void onLoadMoneySuccess(TransactionResponse transactionResponse);

    void onLoadMoneyError(CitrusError citrusError);
}
