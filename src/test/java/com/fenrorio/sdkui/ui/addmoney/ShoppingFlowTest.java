/*
 * Robolectric tests that drive the shopping flow of CitrusUIActivity, opened by ExampleStart in
 * "shopping" mode, by clicking views on the fragment at the top of R.id.container and settling
 * after each step. WalletFixture first prepares the account: sign-in, a wallet load and saved
 * cards. Each test then pays by wallet, saved card, new card, bank grid, searchable bank list or a
 * wallet split. It checks the result screen, the result the activity sets for its caller and the
 * balance read back from the client. PPConfig is one shared instance whose switches outlive a
 * test, so resetConfig turns every section back on afterwards.
 */
package com.fenrorio.sdkui.ui.addmoney;

import static com.fenrorio.sdkui.example.ExampleStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.citrus.sdk.Callback;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.presenter.BankListPresenter;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.PPConfig;
import com.fenrorio.sdkui.ui.utils.ResultModel;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shopping flow from the host's start, paid each way, result to the host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingFlowTest {
    /**
     * Reassigned by open and by overrideResultScreenFinishesWithResult, so topView, windowTexts
     * and returnFromGateway always act on the most recently opened activity, including the second
     * and later opens inside one test.
     */
    private ActivityController<CitrusUIActivity> controller;

    /**
     * sectionsFollowConfig disables sections on the shared PPConfig instance; without this reset,
     * tests run after it would open with wallet, saved cards or net banking missing.
     */
    @After
    public void resetConfig() {
        PPConfig.getInstance().disableWallet(false);
        PPConfig.getInstance().disableSavedCards(false);
        PPConfig.getInstance().disableNetBanking(false);
    }

    private CitrusUIActivity open(String email, String amount) {
        // The mobile number is fixed and the amount is a decimal string, for example "500", which
        // the result messages echo back as "500.00".
        controller = ExampleStart.open("shopping", email, "9876543210", amount);
        return controller.get();
    }

    /** A view of the screen on top (fragments are added over each other). */
    private View topView(int id) {
        // Fails with a NullPointerException if the container is empty or the id is not in the top
        // fragment's view, which surfaces a wrong screen as an error.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
    }

    private void tap(int id) {
        topView(id).performClick();
        // Settling after the click lets the work the click posted run before the next assertion
        // reads the screen.
        settle();
    }

    private void type(int id, String text) {
        // Appends one character at a time so each keystroke reaches the field's text watchers as a
        // user's would; newCardRefusedThenPaidAndSaved relies on this when the scheme image and
        // bank name change while the number is typed.
        for (char ch : text.toCharArray()) {
            ((EditText) topView(id)).append(String.valueOf(ch));
        }
        settle();
    }

    private String windowTexts() {
        StringBuilder texts = new StringBuilder();
        // Gathers the visible texts of the whole window, dialogs excluded; the assertions match it
        // against newline-joined runs such as "AXIS\nICICI\nHDFC".
        ExampleStart.collectTexts(controller.get().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** A gateway page's return, then the result screen and the host's result. */
    private Intent returnFromGateway(String message) {
        // Settling first lets the payment call finish; the pause and resume then stand for the
        // return from the gateway page, after which the activity shows ResultFragment.
        settle();
        controller.pause().resume();
        settle();
        CitrusUIActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResultFragment);
        assertEquals("All Done", ((TextView) topView(R.id.result_status)).getText().toString());
        assertEquals(message, ((TextView) topView(R.id.result_message)).getText().toString());
        // The caller's result is RESULT_OK even when the same call is later used to check a
        // different message, so callers read the returned intent for details.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void assertPaid(Intent result) {
        // ARG_RESULT holds a ResultModel; a successful payment carries its TransactionResponse
        // with status SUCCESSFUL.
        ResultModel model = result.getParcelableExtra(CitrusFlowManager.ARG_RESULT);
        assertEquals(TransactionResponse.TransactionStatus.SUCCESSFUL, model.getTransactionResponse().getTransactionStatus());
    }

    private static String balance() {
        // A one-element array lets the anonymous callback write a value that the enclosing method
        // returns. An error stores its message, so a failure shows up as a mismatched string in
        // the assertion rather than as null.
        final String[] value = new String[1];
        WalletFixture.client().getBalance(new Callback<Amount>() {
            public void success(Amount amount) {
                value[0] = amount.getValue();
            }

            public void error(CitrusError error) {
                value[0] = error.getMessage();
            }
        });
        // Without settling, the callback may not have run yet and value[0] would still be null.
        settle();
        return value[0];
    }

    /** The CVV boxes carry the tags "1".."4". */
    private void enterCvv(String digits) {
        // Boxes are filled by position: "12" sets the boxes tagged "1" and "2" and leaves "3"
        // empty, which the pay button then refuses.
        View boxes = topView(R.id.cvvContainer);
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) boxes.findViewWithTag(String.valueOf(i + 1))).setText(digits.substring(i, i + 1));
        }
        settle();
    }

    private void tapBank(int index) {
        ((RecyclerView) topView(R.id.recycler_view)).getChildAt(index).performClick();
        settle();
    }

    @Test
    public void walletOnly() throws Exception {
        WalletFixture.signIn("wallet-only@example.com", "9876543210");
        // Loading 800 and paying 500 leaves 800 - 500 = 300, which balance() reports as "300.00".
        WalletFixture.load("800");
        open("wallet-only@example.com", "500");
        assertTrue(windowTexts().contains("Wallet (Rs. 800)"));
        tap(R.id.btn_pay_quick_pay);
        assertPaid(returnFromGateway("Paid 500.00: 500.00 from the wallet"));
        assertEquals("300.00", balance());
        tap(R.id.btn_result_done);
        // The Done button on the result screen finishes the activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void walletCoveringTheAmountExactly() throws Exception {
        WalletFixture.signIn("wallet-exact@example.com", "9876543210");
        // A balance equal to the amount is spent in full: 500 - 500 leaves "0.00", with no card or
        // bank share.
        WalletFixture.load("500");
        open("wallet-exact@example.com", "500");
        tap(R.id.btn_pay_quick_pay);
        assertPaid(returnFromGateway("Paid 500.00: 500.00 from the wallet"));
        assertEquals("0.00", balance());
    }

    @Test
    public void savedCardWithCvv() {
        WalletFixture.signIn("saved-card@example.com", "9876543210");
        WalletFixture.save(WalletFixture.card(WalletFixture.VISA, null));
        open("saved-card@example.com", "500");
        // The saved card appears masked, ending in the fixture VISA number's last four digits.
        assertTrue(windowTexts().contains("XXXX XXXX XXXX 1111"));
        tap(R.id.btn_pay_quick_pay);
        // The Visa card shows three CVV boxes and hides the fourth, so three digits complete the
        // entry.
        assertTrue(topView(R.id.cvvContainer).findViewWithTag("3").isShown());
        assertFalse(topView(R.id.cvvContainer).findViewWithTag("4").isShown());
        enterCvv("12");
        tap(R.id.payButton);
        // A two-digit CVV is refused with a toast, and the CVV screen stays on top.
        assertEquals("Invalid CVV", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof CvvEntryFragment);
        enterCvv("123");
        tap(R.id.payButton);
        Intent result = returnFromGateway("Paid 500.00 by card ending 1111");
        // Besides ARG_RESULT, the result intent carries the bare TransactionResponse under
        // INTENT_EXTRA_TRANSACTION_RESPONSE, holding the amount paid.
        TransactionResponse response = result.getParcelableExtra(CitrusFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
        assertEquals("500.00", response.getTransactionAmount().getValue());
    }

    @Test
    public void newCardRefusedThenPaidAndSaved() {
        WalletFixture.signIn("new-card@example.com", "9876543210");
        open("new-card@example.com", "500");
        tap(R.id.add_new_card);
        ImageView scheme = (ImageView) topView(R.id.add_card_cardType_image);
        // The defaults are kept to prove that typing the number changes the scheme image and the
        // bank name.
        Object defaultScheme = scheme.getDrawable();
        TextView bank = (TextView) topView(R.id.add_card_bankname);
        String defaultBank = bank.getText().toString();
        // The digits typed here change the scheme and bank, but the pay tap rejects the number
        // with "Invalid card number" shown under the field.
        type(R.id.add_card_cardNumber, "4111111111111112");
        assertNotEquals(defaultScheme, scheme.getDrawable());
        assertNotEquals(defaultBank, bank.getText().toString());
        // The expiry is typed without a slash, one character at a time.
        type(R.id.add_card_cardExpiry, "1230");
        type(R.id.add_card_cardCvv, "123");
        tap(R.id.btn_pay_quick_pay);
        assertTrue(topView(R.id.tv_error_card_number).isShown());
        assertEquals("Invalid card number", ((TextView) topView(R.id.tv_error_card_number)).getText().toString());
        ((EditText) topView(R.id.add_card_cardNumber)).setText("");
        // The field was cleared first, because type appends to whatever is already there.
        type(R.id.add_card_cardNumber, WalletFixture.VISA);
        tap(R.id.btn_pay_quick_pay);
        assertPaid(returnFromGateway("Paid 500.00 by card ending 1111"));
        // Same one-element array pattern as balance(); here an error leaves options[0] null, and
        // the test then fails with a NullPointerException.
        final List<?>[] options = new List<?>[1];
        WalletFixture.client().getWallet(new Callback<List<PaymentOption>>() {
            public void success(List<PaymentOption> list) {
                options[0] = list;
            }

            public void error(CitrusError error) {
            }
        });
        settle();
        // The card paid with is saved to the wallet, and the test expects it at index 2 of the
        // returned option list.
        assertEquals(WalletFixture.VISA, ((CardOption) options[0].get(2)).getCardNumber());
    }

    @Test
    public void bankFromGrid() {
        WalletFixture.signIn("bank-grid@example.com", "9876543210");
        open("bank-grid@example.com", "500");
        // Opening the net-banking section shows seven banks and a "More Banks..." tile, in the
        // order asserted next.
        tap(R.id.header_net_banking_section);
        assertTrue(windowTexts().contains("AXIS\nICICI\nHDFC\nUnion\nKotak\nFederal\nSBI\nMore Banks..."));
        tap(R.id.btn_pay_quick_pay);
        // Paying before choosing a bank only shows a toast and stays on the screen.
        assertTrue(ShadowToast.showedToast("Please Select bank first"));
        // tapped twice, the second time before the grid is laid out again
        ((RecyclerView) topView(R.id.recycler_view)).getChildAt(2).performClick();
        // Row 2 is HDFC, which names the bank in the result message.
        tapBank(2);
        tap(R.id.btn_pay_quick_pay);
        returnFromGateway("Paid 500.00 by HDFC Bank");
        assertTrue(shadowOf(controller.get()).getResultIntent().hasExtra(CitrusFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE));
        // an error that comes after it reaches the host in its place
        controller.get().showError(new CitrusError("Transaction declined", CitrusResponse.Status.FAILED));
        settle();
        Intent result = shadowOf(controller.get()).getResultIntent();
        // The new result intent has no bare TransactionResponse, and its ResultModel holds the
        // error.
        assertFalse(result.hasExtra(CitrusFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE));
        assertEquals("Transaction declined", ((ResultModel) result.getParcelableExtra(CitrusFlowManager.ARG_RESULT)).getError().getMessage());
    }

    /** A failed load of the full bank list is shown, and the list closes. */
    @Test
    public void bankListLoadErrorIsShown() {
        WalletFixture.signIn("bank-list-error@example.com", "9876543210");
        open("bank-list-error@example.com", "500");
        tap(R.id.header_net_banking_section);
        ((RecyclerView) topView(R.id.recycler_view)).getChildAt(7).findViewById(R.id.view_more_bank).performClick();
        settle();
        // The tag must match exactly, including its trailing space; the dialog comes from the
        // eighth grid tile's "more" view.
        BankListDialog dialog = (BankListDialog) controller.get().getSupportFragmentManager().findFragmentByTag("DialogBankListFragment $ ");
        // Calling showBankListError on a presenter bound to the dialog reproduces a failed load
        // without needing a real network failure.
        new BankListPresenter(dialog, WalletFixture.client()).showBankListError(new CitrusError("No network connection", CitrusResponse.Status.FAILED));
        settle();
        // The error removes the dialog and shows its message in the activity's window.
        assertFalse(dialog.isAdded());
        assertTrue(windowTexts().contains("No network connection"));
    }

    @Test
    public void bankFromSearchableList() {
        WalletFixture.signIn("bank-list@example.com", "9876543210");
        open("bank-list@example.com", "500");
        tap(R.id.header_net_banking_section);
        ((RecyclerView) topView(R.id.recycler_view)).getChildAt(7).findViewById(R.id.view_more_bank).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DialogBankListFragment $ ");
        // The dialog has its own window, so its texts are read from that window's decor view, not
        // the activity's.
        View list = dialog.getDialog().getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        ExampleStart.collectTexts(list, texts);
        // The full list starts with a heading and then banks in alphabetical order.
        assertTrue(texts.toString().startsWith("Select Bank\nAndhra Bank\nAXIS Bank\nBank Of Baroda\nBank of India\n"));
        ((SearchView) list.findViewById(R.id.bank_filter_search_view)).setQuery("ko", false);
        settle();
        RecyclerView banks = list.findViewById(R.id.enabled_bank_recycler_view);
        // The query "ko" leaves exactly one row, Kotak Mahindra Bank, as the result message
        // confirms.
        assertEquals(1, banks.getChildCount());
        View row = banks.getChildAt(0);
        int[] at = new int[2];
        // The row's window position places synthetic touches 10 pixels inside its top-left corner.
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart are sent through the dialog's decor view, so the row is
        // chosen by touch dispatch rather than by performClick.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        settle();
        // Choosing a bank closes the dialog and goes straight on to the gateway, without a
        // separate pay tap.
        assertFalse(dialog.isAdded());
        returnFromGateway("Paid 500.00 by Kotak Mahindra Bank");
    }

    @Test
    public void walletPlusSavedCard() throws Exception {
        WalletFixture.signIn("wallet-card@example.com", "9876543210");
        // A 200 balance against 500 leaves 300 for the card, shown as "Rs. 300" with "Pay the
        // balance using"; the wallet is then emptied to "0.00".
        WalletFixture.load("200");
        WalletFixture.save(WalletFixture.card(WalletFixture.VISA, null));
        open("wallet-card@example.com", "500");
        assertTrue(windowTexts().contains("Credit / Debit Card (Rs. 300)\nPay the balance using"));
        tap(R.id.btn_pay_quick_pay);
        enterCvv("123");
        tap(R.id.payButton);
        assertPaid(returnFromGateway("Paid 500.00: 200.00 from the wallet, 300.00 by card ending 1111"));
        assertEquals("0.00", balance());
    }

    @Test
    public void walletPlusBank() throws Exception {
        WalletFixture.signIn("wallet-bank@example.com", "9876543210");
        // Same split as walletPlusSavedCard, but the 300 remainder goes to the bank at row 0,
        // AXIS.
        WalletFixture.load("200");
        open("wallet-bank@example.com", "500");
        tap(R.id.header_net_banking_section);
        assertTrue(windowTexts().contains("Net Banking (Rs. 300)\nPay the balance using"));
        tapBank(0);
        tap(R.id.btn_pay_quick_pay);
        assertPaid(returnFromGateway("Paid 500.00: 200.00 from the wallet, 300.00 by AXIS Bank"));
        assertEquals("0.00", balance());
    }

    /** populateOptions: the wallet's share and the remainder; unchecked, the bank pays it all. */
    @Test
    public void walletSplitArithmetic() throws Exception {
        WalletFixture.signIn("split@example.com", "9876543210");
        WalletFixture.load("800");
        open("split@example.com", "500");
        // With 800 against 500, the wallet's share is capped at the amount, "Rs. 500", and the
        // remainder section stays hidden.
        assertEquals("Rs. 500", ((TextView) topView(R.id.citrus_balance)).getText().toString());
        assertFalse(topView(R.id.expandableLayout2).isShown());
        // A second user and a second open replace the controller, so the checks below read the new
        // activity.
        WalletFixture.signIn("split2@example.com", "9876543210");
        WalletFixture.load("120");
        open("split2@example.com", "500");
        assertEquals("Rs. 120", ((TextView) topView(R.id.citrus_balance)).getText().toString());
        // With 120 against 500, the wallet pays 120 and the card section shows the remainder, 500
        // - 120 = 380, while merchant_balance shows "Rs. 0".
        assertEquals("Rs. 0", ((TextView) topView(R.id.merchant_balance)).getText().toString());
        assertTrue(windowTexts().contains("Credit / Debit Card (Rs. 380)"));
        // Unchecking the wallet puts the whole 500 on the card or bank, under "Pay using" instead
        // of "Pay the balance using".
        tap(R.id.checkbox_citrus_wallet);
        assertTrue(windowTexts().contains("Credit / Debit Card (Rs. 500)\nPay using"));
        tap(R.id.header_net_banking_section);
        tapBank(1);
        tap(R.id.btn_pay_quick_pay);
        returnFromGateway("Paid 500.00 by ICICI Bank");
        // The wallet was not charged, so the balance stays at the 120 loaded.
        assertEquals("120.00", balance());
    }

    /** The config's section switches as the quick-pay screen reads them. */
    @Test
    public void sectionsFollowConfig() {
        WalletFixture.signIn("config@example.com", "9876543210");
        // Switches persist on the singleton across the opens in this test, so each open sees all
        // the changes made so far.
        PPConfig.getInstance().disableNetBanking(true);
        open("config@example.com", "500");
        assertFalse(topView(R.id.layout_wallet_view_saved_banks).isShown());
        assertTrue(topView(R.id.expandableLayout2).isShown());
        PPConfig.getInstance().disableNetBanking(false);
        PPConfig.getInstance().disableSavedCards(true);
        open("config@example.com", "500");
        assertFalse(topView(R.id.layout_wallet_view_saved_card).isShown());
        assertTrue(topView(R.id.recycler_view).isShown());
        // Net banking was re-enabled earlier, so only wallet and saved cards are off here; the
        // wallet header is dimmed to alpha 0.5 rather than removed.
        PPConfig.getInstance().disableWallet(true);
        open("config@example.com", "500");
        assertFalse(topView(R.id.layout_wallet_view_user_balance).isShown());
        assertEquals(0.5f, topView(R.id.layout_wallet_view_user_balance_header).getAlpha(), 0f);
        // With all three sections off, a single-button dialog replaces the screen, and its button
        // finishes the activity.
        PPConfig.getInstance().disableNetBanking(true);
        open("config@example.com", "500");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.single_btn_dialog_message);
        assertEquals("No payment options are available for this payment.", message.getText().toString());
        dialog.findViewById(R.id.single_btn_dialog_btn).performClick();
        settle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void overrideResultScreenFinishesWithResult() throws Exception {
        WalletFixture.signIn("override@example.com", "9876543210");
        WalletFixture.load("800");
        // A plain host activity lets the test capture the intent that startShoppingFlow launches,
        // then build CitrusUIActivity from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CitrusFlowManager.startShoppingFlow(host, "override@example.com", "9876543210", "300", true);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(CitrusUIActivity.class, started).setup();
        settle();
        tap(R.id.btn_pay_quick_pay);
        controller.pause().resume();
        settle();
        CitrusUIActivity activity = controller.get();
        // With the last argument true, paying finishes the activity right away with the result,
        // and no ResultFragment is shown.
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ResultFragment);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertPaid(shadowOf(activity).getResultIntent());
        // 800 loaded minus the 300 paid leaves "500.00".
        assertEquals("500.00", balance());
    }
}
