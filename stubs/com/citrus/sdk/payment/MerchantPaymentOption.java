// Stand-in for the payment SDK's MerchantPaymentOption: the card schemes and banks a merchant accepts.
package com.citrus.sdk.payment;

import java.util.List;
import java.util.Set;

public class MerchantPaymentOption {
    private final Set<CardOption.CardScheme> cardSchemes;
    private final List<NetbankingOption> netbankingOptionList;

    public MerchantPaymentOption(Set<CardOption.CardScheme> cardSchemes, List<NetbankingOption> netbankingOptionList) {
        this.cardSchemes = cardSchemes;
        this.netbankingOptionList = netbankingOptionList;
    }

    public Set<CardOption.CardScheme> getCardSchemes() {
        return cardSchemes;
    }

    public List<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
