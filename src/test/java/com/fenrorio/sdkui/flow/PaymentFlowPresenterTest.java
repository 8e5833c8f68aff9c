/*
 * Checks that PaymentFlowPresenter passes login and gateway-payment outcomes from the client on to
 * its ActivityView. The view writes each callback it receives as text into a shared log. Each
 * helper clears the log, calls the presenter, settles the main looper so the client's answers
 * arrive, and returns what was logged. The test then compares these strings, order included.
 */
package com.fenrorio.sdkui.flow;

import static org.junit.Assert.assertEquals;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.mvp.activity.ActivityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowPresenterTest {
    private final StringBuilder log = new StringBuilder();
    /**
     * Status and no-internet messages log nothing, so they cannot change the compared strings.
     */
    private final PaymentFlowPresenter presenter = new PaymentFlowPresenter(new ActivityView() {
        public void showTransaction(TransactionResponse r) { log.append("transaction ").append(r.getTransactionStatus()).append(' ').append(r.getTransactionAmount().getValue()).append(';'); }
        public void showError(CitrusError e) { log.append("error ").append(e.getMessage()).append(';'); }
        public void showLoginError(CitrusError e) { log.append("login error ").append(e.getMessage()).append(';'); }
        public void startWalletView() { log.append("wallet;"); }
        public void dismissProgress() { log.append("dismiss;"); }
        public void showOperationCanceled() { log.append("canceled;"); }
        public void showStatusMessage(int messageId) { }
        public void showNoInternetMessage() { }
    }, WalletFixture.client());

    private String login(String email) {
        log.setLength(0);
        // The mobile number is fixed, so only the email decides whether the login is accepted.
        presenter.startLogin(new CitrusLoginApi.Builder(RuntimeEnvironment.getApplication()).email(email).mobile("9876500002").build());
        ExampleStart.settle();
        return log.toString();
    }

    private String pay(PaymentOption card) throws Exception {
        log.setLength(0);
        // Each payment is a gateway payment of 250 with the given card. The logged amount comes
        // back formatted as "250.00".
        presenter.payWithPg(new PaymentType.PGPayment(new Amount("250"), "", card, null));
        ExampleStart.settle();
        return log.toString();
    }

    @Test
    public void forwardsLoginAndPaymentOutcomesToTheActivity() throws Exception {
        // A valid email leads to dismissing progress and then opening the wallet. An email without
        // a domain is also dismissed, but it ends in a login error.
        assertEquals("dismiss;wallet;", login("flow.user@example.com"));
        assertEquals("dismiss;login error Invalid email or mobile number;", login("flow.user"));
        assertEquals("transaction SUCCESSFUL 250.00;", pay(WalletFixture.card(WalletFixture.VISA, "123")));
        // This number differs from VISA only in its last digit, and the presenter reports it
        // through showError rather than showTransaction.
        assertEquals("error Invalid card number;", pay(WalletFixture.card("4111111111111112", "123")));
    }
}
