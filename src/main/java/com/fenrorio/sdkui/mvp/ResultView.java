package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;

/**
 * Result screen contract. Errors come in four forms: showResultError, showResultFailure,
 * showResultWarning and showResultDialogError. Outcomes arrive as a PaymentResponse, a
 * CitrusUMResponse or CashoutInfo, each through its own method.
 */
public interface ResultView extends BaseView {

    /**
     * Show result loading.
     */
    void showResultLoading();

    /**
     * Show error.
     *
     * @param error citrus Error to show.
     */
    void showResultError(CitrusError error);

    /**
     * Show range for card entered.
     *
     * @param minLength min range
     * @param maxLength max range
     */
    void showResultRange(int minLength, int maxLength);

    /**
     * Show cashout info.
     *
     * @param cashoutInfo Cashout info to show.
     */
    void showResultCashout(CashoutInfo cashoutInfo);

    /**
     * Show payment response.
     *
     * @param paymentResponse Payment response.
     */
    void showPaymentResult(PaymentResponse paymentResponse);

    /**
     * Show result failure
     *
     * @param error Error to show.
     */
    void showResultFailure(CitrusError error);

    /**
     * Show result UM response.
     *
     * @param citrusUMResponse UM response.
     */
    void showUmResult(CitrusUMResponse citrusUMResponse);

    /**
     * Show warning.
     *
     * @param error Error to show.
     */
    void showResultWarning(CitrusError error);

    /**
     * Hide the current result.
     */
    void hideResult();

    /**
     * Show result dialog error.
     *
     * @param error Citrus Error.
     */
    void showResultDialogError(CitrusError error);
}
