package com.fenrorio.sdkui.contract;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.response.CitrusError;

public interface AddMoneyView {

    void loadBalance();

    void onBalanceLoaded(Amount balance);

    void onBalanceError(CitrusError citrusError);

    /**
     * amount is the entered amount; balance is the wallet balance.
     */
    void onAmountEntered(String amount, String transactionType, double balance);
}
