package com.fenrorio.sdkui.mvp;

import com.citrus.sdk.classes.Amount;

/**
 * showAmount takes an Amount, while setAmountDetails takes the title and amount as plain strings.
 * showAmountMessage takes an int.
 */
public interface AmountView extends BaseView {


    /**
     * Show Amount to pay or load.
     *
     * @param amount Amount to show.
     */
    void showAmount(Amount amount);


    /**
     * Reset the amount (if being edited)
     **/
    void resetAmount();


    /**
     * Show message from amount policy.
     *
     * @param message message to be shown.
     */
    void showAmountMessage(int message);


    /**
     * Set Amount Details to be shown.
     *
     * @param title  Title to be shown.
     * @param amount Amount to be shown.
     */
    void setAmountDetails(String title, String amount);
}
