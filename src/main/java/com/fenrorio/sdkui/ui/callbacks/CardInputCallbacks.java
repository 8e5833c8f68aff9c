package com.fenrorio.sdkui.ui.callbacks;

import android.text.InputFilter;

import com.citrus.sdk.payment.CardOption;

/**
 * setCardScheme reports a card scheme together with a CVV length.
 */
public interface CardInputCallbacks {
    public void setCardScheme(CardOption.CardScheme cardScheme, int cvvLength);

    public void onCardNumberChanged(CharSequence input, int len, int before);

    public void clearCardInput();

    public void validateCardInput();

    public void setCardInputFilters(InputFilter[] filters);
}
