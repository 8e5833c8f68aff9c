package com.fenrorio.sdkui.example;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;

import org.robolectric.RuntimeEnvironment;

/**
 * Arranges a user's wallet through the payment SDK stand-in before a run, as an earlier session of
 * that user would have left it. The stand-in keeps one state per process: use a fresh e-mail for a
 * fresh wallet. Each call settles the main looper, where the stand-in answers.
 */
public final class WalletFixture {
    public static final String VISA = "4111111111111111";

    private WalletFixture() {
    }

    public static CitrusClient client() {
        return CitrusClient.getInstance(RuntimeEnvironment.getApplication());
    }

    public static void signIn(String email, String mobile) {
        client().doLogin(new CitrusLoginApi.Builder(RuntimeEnvironment.getApplication()).email(email).mobile(mobile).build());
        ExampleStart.settle();
    }

    public static CreditCardOption card(String number, String cvv) {
        return new CreditCardOption("Asha Rao", number, cvv, Month.getMonth("12"), Year.getYear("30"));
    }

    /** Loads the signed-in user's wallet with the amount, charged to a valid card. */
    public static void load(String amount) throws Exception {
        client().simpliPay(new PaymentType.LoadMoney(new Amount(amount), "", card(VISA, "123")), new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse response) {
            }

            @Override
            public void error(CitrusError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        ExampleStart.settle();
    }

    public static void save(PaymentOption option) {
        client().savePaymentOption(option, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse response) {
            }

            @Override
            public void error(CitrusError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        ExampleStart.settle();
    }
}
