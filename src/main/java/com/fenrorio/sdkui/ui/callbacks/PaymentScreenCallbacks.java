package com.fenrorio.sdkui.ui.callbacks;

import android.support.v4.app.Fragment;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.fenrorio.sdkui.ui.utils.ResultModel;

/**
 * Callbacks from payment screens to their host. addFragment and replaceFragmentWithBackStack take
 * the screen number as an int, but popFragment takes it as a String. deliverResult's fetchBalance
 * and animation are independent flags.
 */
public interface PaymentScreenCallbacks {
    public void addFragment(Fragment fragment, int number);

    public void payWithOption(PaymentOption paymentOption);

    public void onCardOptionSelected(CardOption cardOption);

    public void showProgress(boolean cancelable, String message);

    public void hideProgress();

    public void deliverResult(ResultModel result, boolean fetchBalance, boolean animation);

    public String getPaymentAmount();

    public void replaceFragmentWithBackStack(Fragment fragment, int number);

    public void popFragment(String number);

    public void updateProgressMessage(String message);

    public void onCardRemoved(PaymentOption paymentOption, int itemNumber);

    public void onCardAdded(PaymentOption paymentOption);

    public void updateCashoutInfo(CashoutInfo cashoutInfo);

    public void updateBalance(Amount amount);

    public void reloadWallet();

}
