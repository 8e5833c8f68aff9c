// Stand-in for the payment SDK's BinServiceResponse: scheme, card type and issuing bank read from a card number.
package com.citrus.sdk.classes;

import com.citrus.sdk.payment.CardOption;
import com.google.gson.Gson;

public class BinServiceResponse {
    private final CardOption.CardScheme cardScheme;
    private final String cardType;
    private final String issuingBankCode;

    public BinServiceResponse(CardOption.CardScheme cardScheme, String cardType, String issuingBankCode) {
        this.cardScheme = cardScheme;
        this.cardType = cardType;
        this.issuingBankCode = issuingBankCode;
    }

    public CardOption.CardScheme getCardScheme() {
        return cardScheme;
    }

    public String getCardType() {
        return cardType;
    }

    /** The class name, then the fields as a JSON object (AddCardFragment parses this). */
    @Override
    public String toString() {
        return "BinServiceResponse" + new Gson().toJson(this);
    }
}
