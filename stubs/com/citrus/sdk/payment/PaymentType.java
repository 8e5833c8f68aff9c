// Stand-in for the payment SDK's PaymentType: what simpliPay is asked to do.
package com.citrus.sdk.payment;

import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;

public abstract class PaymentType {
    private final Amount amount;
    private final PaymentOption paymentOption;

    PaymentType(Amount amount, PaymentOption paymentOption, boolean optionRequired) throws CitrusException {
        if (amount == null || amount.getValue() == null || amount.getValue().trim().isEmpty()) {
            throw new CitrusException("Amount should not be null or empty");
        }
        if (optionRequired && paymentOption == null) {
            throw new CitrusException("PaymentOption should not be null");
        }
        this.amount = amount;
        this.paymentOption = paymentOption;
    }

    public Amount getAmount() {
        return amount;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    /** Pays a bill with a card or bank. */
    public static class PGPayment extends PaymentType {
        public PGPayment(Amount amount, String billUrl, PaymentOption paymentOption, CitrusUser user) throws CitrusException {
            super(amount, paymentOption, true);
        }
    }

    /** Adds money to the wallet's cash balance from a card or bank. */
    public static class LoadMoney extends PaymentType {
        public LoadMoney(Amount amount, String returnUrl, PaymentOption paymentOption) throws CitrusException {
            super(amount, paymentOption, true);
        }
    }

    /** Pays a bill from the wallet's cash balance. */
    public static class CitrusCash extends PaymentType {
        public CitrusCash(Amount amount, String billUrl) throws CitrusException {
            super(amount, null, false);
        }
    }

    /** Pays from the wallet's balances first and charges the rest, if any, to the option. */
    public static class SplitPayment extends PaymentType {
        private final boolean useCitrusCash;
        private final boolean useMVC;

        public SplitPayment(Amount amount, String billUrl, PaymentOption paymentOption, boolean useCitrusCash,
                            boolean useMVC) throws CitrusException {
            super(amount, paymentOption, false);
            this.useCitrusCash = useCitrusCash;
            this.useMVC = useMVC;
        }

        public boolean isUseCitrusCash() {
            return useCitrusCash;
        }

        public boolean isUseMVC() {
            return useMVC;
        }
    }
}
