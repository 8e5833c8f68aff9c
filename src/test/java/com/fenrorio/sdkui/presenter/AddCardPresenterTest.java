/*
 * Checks how AddCardPresenter routes a card by its BIN details. Some cases end in an error with
 * retry or in a field error. Others end in a saving message followed by a card option of the kind
 * the details name. The view logs each callback it gets, and route clears the log, calls
 * routeCardPayment, settles the looper and returns the log. The test signs a user in first, so
 * every route runs for a signed-in client.
 */
package com.fenrorio.sdkui.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.mvp.CardPaymentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddCardPresenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();
    private final AddCardPresenter presenter = new AddCardPresenter(new CardPaymentView() {
        // Both the resolved message and the field number are logged, so a change to either breaks
        // the expected string.
        public void showFieldError(int messageId, int field) { log.append("field ").append(context.getString(messageId)).append(' ').append(field).append(';'); }
        // The concrete option class is logged, along with number and CVV, which shows whether the
        // card became a debit or a credit option.
        public void proceedWithCard(CardOption o) { log.append(o.getClass().getSimpleName()).append(' ').append(o.getCardNumber()).append(' ').append(o.getCardCVV()).append(';'); }
        public void showErrorWithRetry(CitrusError e, boolean retry) { log.append("error ").append(e.getMessage()).append(' ').append(retry).append(';'); }
        public void showMessage(int message) { log.append(context.getString(message)).append(';'); }
        public void dismissProgress() { log.append("dismiss;"); }
        public void showStatusMessage(int messageId) { }
        public void showNoInternetMessage() { }
        public void onPgPaymentSuccess(TransactionResponse r) { }
        public void onPgPaymentError(CitrusError e) { }
        public void showBinDetails(BinServiceResponse r, CardOption o) { }
        public void onSplitPaymentSuccess(TransactionResponse r) { }
        public void onSplitPaymentError(CitrusError e) { }
        public void onLoadMoneySuccess(TransactionResponse r) { }
        public void onLoadMoneyError(CitrusError e) { }
    }, context);

    private String route(BinServiceResponse bin, String number, String transactionType) {
        log.setLength(0);
        // Every card carries CVV "123" and the final true. Only the BIN details, the number and
        // the transaction type vary between cases.
        presenter.routeCardPayment(bin, WalletFixture.card(number, "123"), transactionType, true);
        ExampleStart.settle();
        return log.toString();
    }

    @Test
    public void routesTheCardByItsBinDetails() {
        WalletFixture.signIn("route.card@example.com", "9876500001");
        // A null BIN response is reported as a failed bin service, with retry true.
        assertEquals("dismiss;error " + context.getString(R.string.msg_bin_service_failed) + " true;",
                route(null, WalletFixture.VISA, "trans_quick_pay"));
        // An empty card type gives a field error on field 5, not an error with retry.
        assertEquals("dismiss;field " + context.getString(R.string.err_invalid_card) + " 5;",
                route(new BinServiceResponse(CardOption.CardScheme.VISA, "", null), WalletFixture.VISA, "trans_quick_pay"));
        // A "Prepaid" card type gives the empty-payment-option message with retry.
        assertEquals("dismiss;error " + context.getString(R.string.msg_payment_optn_empty) + " true;",
                route(new BinServiceResponse(CardOption.CardScheme.VISA, "Prepaid", null), WalletFixture.VISA, "trans_quick_pay"));
        // Credit details with this number under trans_load_money give the not-supported message
        // with retry.
        assertEquals("dismiss;error " + context.getString(R.string.msg_payment_optn_not_supported) + " true;",
                route(new BinServiceResponse(CardOption.CardScheme.VISA, "Credit", null), "9999999999999995", "trans_load_money"));
        // Accepted routes log the saving text before the option and log no dismiss.
        String saving = context.getString(R.string.text_saving_card) + ";";
        // "Visa Debit" details give a DebitCardOption. The Master "Credit" case below gives a
        // CreditCardOption, with number and CVV passed through unchanged.
        assertEquals(saving + "DebitCardOption 4111111111111111 123;",
                route(new BinServiceResponse(CardOption.CardScheme.VISA, "Visa Debit", null), WalletFixture.VISA, "trans_quick_pay"));
        assertEquals(saving + "CreditCardOption 5555555555554444 123;",
                route(new BinServiceResponse(CardOption.CardScheme.MASTER_CARD, "Credit", null), "5555555555554444", "trans_load_money"));
    }
}
