package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.classes.Amount;

/**
 * Add money screen contract. setBalance takes an Amount, while launchTransaction takes the amount
 * and the transaction type as plain strings. showAmountMessage takes a string resource id.
 */
public interface AmountView extends BaseView {


    /**
     * Set the wallet balance.
     *
     * @param balance wallet balance.
     */
    void setBalance(Amount balance);


    /**
     * Hide the keyboard.
     **/
    void hideKeyboard();


    /**
     * Show message from amount policy.
     *
     * @param message message to be shown.
     */
    void showAmountMessage(int message);


    /**
     * Launch the transaction with the entered amount.
     *
     * @param amount          Amount entered.
     * @param transactionType Transaction type.
     */
    void launchTransaction(String amount, String transactionType);
}
