// Stand-in for the payment SDK's SubscriptionResponse: the wallet's auto-load subscription (plain fields, for Gson).
package com.citrus.sdk.response;

public class SubscriptionResponse {
    private String card;
    private String status;
    private String loadAmount;
    private String thresholdAmount;

    public SubscriptionResponse(String card, String status, String loadAmount, String thresholdAmount) {
        this.card = card;
        this.status = status;
        this.loadAmount = loadAmount;
        this.thresholdAmount = thresholdAmount;
    }

    public String getCard() {
        return card;
    }

    public String getStatus() {
        return status;
    }

    public String getLoadAmount() {
        return loadAmount;
    }

    public String getThresholdAmount() {
        return thresholdAmount;
    }
}
