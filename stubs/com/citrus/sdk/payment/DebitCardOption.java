// Stand-in for the payment SDK's DebitCardOption: a debit card.
package com.citrus.sdk.payment;

import android.os.Parcel;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public class DebitCardOption extends CardOption {
    public DebitCardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        super(cardHolderName, cardNumber, cardCVV, month, year);
    }

    private DebitCardOption(Parcel in) {
        super(in);
    }

    @Override
    public String getCardType() {
        return CardType.DEBIT.getCardType();
    }

    public static final Creator<DebitCardOption> CREATOR = new Creator<DebitCardOption>() {
        @Override
        public DebitCardOption createFromParcel(Parcel in) {
            return new DebitCardOption(in);
        }

        @Override
        public DebitCardOption[] newArray(int size) {
            return new DebitCardOption[size];
        }
    };
}
