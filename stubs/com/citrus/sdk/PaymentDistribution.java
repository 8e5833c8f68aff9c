// Stand-in for the payment SDK's PaymentDistribution: how an amount splits over the two wallet balances.
package com.citrus.sdk;

import java.math.BigDecimal;

public class PaymentDistribution {
    private final BigDecimal mvcAmount;
    private final BigDecimal citrusCashAmount;
    private final BigDecimal remainingAmount;

    public PaymentDistribution(BigDecimal mvcAmount, BigDecimal citrusCashAmount, BigDecimal remainingAmount) {
        this.mvcAmount = mvcAmount;
        this.citrusCashAmount = citrusCashAmount;
        this.remainingAmount = remainingAmount;
    }

    public boolean isCitrusCashAvailable() {
        return citrusCashAmount.signum() > 0;
    }

    public boolean isMVCAvailable() {
        return mvcAmount.signum() > 0;
    }
}
