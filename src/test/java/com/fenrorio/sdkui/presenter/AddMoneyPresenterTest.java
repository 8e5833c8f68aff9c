/*
 * Checks that AddMoneyPresenter hides the keyboard on every entry and then either shows an amount
 * message or launches the transaction. The view logs these calls, and enter clears the log and
 * passes the typed amount along with the fixed arguments "480" and 20.
 */
package com.fenrorio.sdkui.presenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.mvp.AmountView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyPresenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder log = new StringBuilder();
    private final AddMoneyPresenter presenter = new AddMoneyPresenter(new AmountView() {
        public void hideKeyboard() { log.append("keyboard;"); }
        public void showAmountMessage(int message) { log.append(context.getString(message)).append(';'); }
        public void launchTransaction(String amount, String transactionType) { log.append("submit ").append(amount).append(' ').append(transactionType).append(';'); }
        public void setBalance(Amount amount) { }
        public void showStatusMessage(int messageId) { }
        public void dismissProgress() { }
        public void showNoInternetMessage() { }
    }, CitrusClient.getInstance(context));

    private String enter(String amount) {
        log.setLength(0);
        // The second argument comes back as the transaction type in the launch call, as "submit
        // 500 480" shows.
        presenter.onAmountEntered(amount, "480", 20);
        return log.toString();
    }

    @Test
    public void submitsOnlyAnAmountWithinTheLimits() {
        // An empty amount shows the enter-amount message and launches nothing.
        assertEquals("keyboard;" + context.getString(R.string.err_enter_amount) + ";", enter(""));
        // 5001 is refused with the excess message while 500 is submitted. These cases do not show
        // where the limit lies between them.
        assertEquals("keyboard;" + context.getString(R.string.excess_amount_msg) + ";", enter("5001"));
        assertEquals("keyboard;submit 500 480;", enter("500"));
    }
}
