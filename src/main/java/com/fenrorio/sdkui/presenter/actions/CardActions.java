/*
 * Declares the card screen's operations: saving a card, two BIN lookups and three kinds of
 * payment, each answered later through the view.
 */
package com.fenrorio.sdkui.presenter.actions;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentType;

public interface CardActions {
    void saveCardOption(CardOption cardOption);
    void loadBinDetails(CardOption cardOption, String transactionType, boolean storeOption);
    void loadBinDetailsQuick(CardOption cardOption);
    void payWithPg(PaymentType.PGPayment paymentType);
    void paySplit(PaymentType.SplitPayment splitPayment);
    void payLoadMoney(PaymentType.LoadMoney loadMoney);
}
