package com.fenrorio.sdkui.contract;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.response.CitrusError;

public interface AddMoneyView {

    void showBalanceLoading();

    void showBalance(Amount paymentOptions);

    void showBalanceError(CitrusError citrusError);

    /**
     * text is the amount including interest; amountWithoutInterest excludes it.
     */
    void onAmountEntered(String text, String amountWithoutInterest, double interestAmount);
}
