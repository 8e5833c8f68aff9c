package com.fenrorio.sdkui.ui.callbacks;

import android.text.InputFilter;

import com.citrus.sdk.payment.CardOption;

/**
 * setCardScheme reports a card scheme together with the typed length.
 */
public interface CardInputCallbacks {
    public void setCardScheme(CardOption.CardScheme cardScheme, int length);

    public void onCardNumberChanged(CharSequence input, int start, int count);

    public void resetBankDetails();

    public void loadBankDetails();

    public void setCardInputFilters(InputFilter[] filters);
}
