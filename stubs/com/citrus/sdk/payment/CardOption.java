// Stand-in for the payment SDK's CardOption: a card's holder, number, CVV and expiry.
package com.citrus.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;

import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;

public abstract class CardOption extends PaymentOption {
    private final String cardHolderName;
    private final String cardNumber;
    private String cardCVV;
    private final String cardExpiryMonth;
    private final String cardExpiryYear;

    CardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        this(cardHolderName, cardNumber, cardCVV, month == null ? null : month.getValue(),
                year == null ? null : year.getValue());
    }

    CardOption(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    private CardOption(String cardHolderName, String cardNumber, String cardCVV, String month, String year) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardCVV = cardCVV;
        this.cardExpiryMonth = month;
        this.cardExpiryYear = year;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardCVV() {
        return cardCVV;
    }

    /** Saved cards carry no CVV; the CVV entered for a payment is set here. */
    public void setCardCVV(String cardCVV) {
        this.cardCVV = cardCVV;
    }

    /** "01".."12", or null. */
    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    /** Four digits, or null. */
    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    /** MM/YY, or null without an expiry. */
    public String getCardExpiry() {
        if (cardExpiryMonth == null || cardExpiryYear == null) {
            return null;
        }
        return cardExpiryMonth + "/" + cardExpiryYear.substring(2);
    }

    public CardScheme getCardScheme() {
        return CardScheme.getCardSchemeUsingNumber(cardNumber);
    }

    /** "Credit" or "Debit" (CardType.getCardType()). */
    public abstract String getCardType();

    /** A small card-shaped block whose colour follows the scheme. */
    public Drawable getOptionIcon(Context context) {
        GradientDrawable icon = new GradientDrawable();
        icon.setColor(0xFF000000 | (getCardScheme().getIconName().hashCode() & 0xFFFFFF));
        icon.setCornerRadius(4);
        icon.setSize(48, 30);
        return icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardHolderName);
        dest.writeString(cardNumber);
        dest.writeString(cardCVV);
        dest.writeString(cardExpiryMonth);
        dest.writeString(cardExpiryYear);
    }

    public enum CardScheme {
        VISA("visa", 16), MASTER_CARD("mastercard", 16), MAESTRO("maestro", 19), RUPAY("rupay", 16),
        AMEX("amex", 15), UNKNOWN("default", 16);

        private final String iconName;
        private final int maxDigits;

        CardScheme(String iconName, int maxDigits) {
            this.iconName = iconName;
            this.maxDigits = maxDigits;
        }

        public String getIconName() {
            return iconName;
        }

        /** From the leading digits, so a partly typed number already has its scheme. */
        public static CardScheme getCardSchemeUsingNumber(String number) {
            String n = number == null ? "" : number.replaceAll("\\D", "");
            if (n.matches("3[47].*")) {
                return AMEX;
            } else if (n.startsWith("4")) {
                return VISA;
            } else if (n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) {
                return MASTER_CARD;
            } else if (n.matches("(508|60|65|81|82).*")) {
                return RUPAY;
            } else if (n.matches("(50|5[6-8]|63|67).*")) {
                return MAESTRO;
            }
            return UNKNOWN;
        }

        /** Length of the longest number of the scheme written in groups of four. */
        public static int getFilterLength(CardScheme scheme) {
            return scheme.maxDigits + (scheme.maxDigits - 1) / 4;
        }
    }

    public enum CardType {
        CREDIT("Credit"), DEBIT("Debit");

        private final String cardType;

        CardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardType() {
            return cardType;
        }
    }
}
