/*
 * Robolectric tests for the "wallet" mode of ExampleStart.open on a fixed 360x640 dp xhdpi screen.
 * They cover the wallet screen's balance, cards, auto-load and cashout bank; adding money by saved
 * card, new card or bank; the amount chips and their limit; and managing cards. JUnit makes a new
 * instance for each test, so each test signs in its own email built from System.nanoTime. open
 * stores the controller and activity that the helpers use, and the helpers click on the fragment
 * at the top of R.id.container and settle. Answer keeps a callback's value and turns any error
 * into an AssertionError.
 */
package com.fenrorio.sdkui.ui.addmoney;

import static com.fenrorio.sdkui.example.ExampleStart.settle;
import static com.fenrorio.sdkui.example.WalletFixture.VISA;
import static com.fenrorio.sdkui.example.WalletFixture.card;
import static com.fenrorio.sdkui.example.WalletFixture.client;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.ResultModel;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Opening the wallet, adding money and managing cards from the example's start, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletFlowTest {
    private static final String MOBILE = "9876543210";
    private static final String MASTER = "5555555555554444";
    /**
     * Built per instance, so a user set up by one test never carries its balance or cards into
     * another.
     */
    private final String email = "wallet" + System.nanoTime() + "@example.com";
    private ActivityController<CitrusUIActivity> controller;
    /**
     * Set by open; top, title, tapAndSee and assertAdded all read it, so open must be called
     * first.
     */
    private CitrusUIActivity activity;

    @Test
    public void signInThenWalletShowsBalanceCardsAutoLoadAndBank() throws Exception {
        WalletFixture.signIn(email, MOBILE);
        WalletFixture.load("250");
        WalletFixture.save(card(VISA, null));
        // The cashout account is saved through the client; an error fails the test through Answer.
        client().saveCashoutInfo(new CashoutInfo(null, "50100012345678", "Asha Rao", "ICIC0000104"), new Answer<CitrusResponse>());
        settle();
        // The user is cleared after set-up, so open starts with no session and must sign in again
        // before the saved data can show.
        signOut();

        open();
        assertEquals("My Wallet", title());
        assertTrue(top() instanceof WalletViewFragment);
        String texts = texts(top().getView());
        // Passing the texts as the message shows the whole screen when an assertion fails.
        assertTrue(texts, texts.contains("Rs. 250\n"));
        assertTrue(texts, texts.contains("Credit Card ending in 1111\nXXXX XXXX XXXX 1111\n12/30"));
        assertTrue(texts, texts.contains("Set Up Auto-Load"));
        // ICIC, the IFSC's prefix, names the bank through config-ifsc.json
        assertTrue(texts, texts.contains("ICICI\nChange\nAsha Rao\n50100012345678"));
    }

    @Test
    public void addMoneyWithSavedCardAndCvv() throws Exception {
        // 100 loaded plus 250 added gives the 350 checked at the end.
        openWallet("100", VISA);
        openAddMoneyOptions("250");
        tap(R.id.btn_proceed_add_money);
        assertTrue(screen() instanceof CvvEntryFragment);
        assertEquals("Enter CVV", title());
        // Each CVV digit has its own box, filled one at a time.
        type(R.id.otpEdit_box1, "1");
        type(R.id.otpEdit_box2, "2");
        type(R.id.otpEdit_box3, "3");
        tap(R.id.payButton);
        assertAdded("250.00", "350.00");
    }

    @Test
    public void addMoneyWithNewCard() throws Exception {
        // 100 plus 300 gives 400.
        openWallet("100");
        openAddMoneyOptions("300");
        tap(R.id.btn_proceed_add_money);
        assertTrue(screen() instanceof AddCardFragment);
        assertEquals("Add Card", title());
        type(R.id.add_card_cardNumber, VISA);
        // Unlike ShoppingFlowTest, type here sets the whole text at once, so the expiry is given
        // with its slash.
        type(R.id.add_card_cardExpiry, "12/30");
        type(R.id.add_card_cardCvv, "123");
        tap(R.id.btn_pay_quick_pay);
        assertAdded("300.00", "400.00");
    }

    @Test
    public void addMoneyByBank() throws Exception {
        // No load, so the 400 added is the whole new balance.
        openWallet(null);
        openAddMoneyOptions("400");
        tap(R.id.header_net_banking_section);
        tap(R.id.btn_proceed_add_money);
        // The exact toast text, with a capital B, differs from the shopping flow's.
        assertEquals("Please Select Bank first", ShadowToast.getTextOfLatestToast());
        RecyclerView banks = (RecyclerView) top().getView().findViewById(R.id.recycler_view);
        // The first grid row is AXIS, though its text view has the id wallet_netbank_sbi.
        assertEquals("AXIS", ((TextView) banks.getChildAt(0).findViewById(R.id.wallet_netbank_sbi)).getText().toString());
        tap(banks.getChildAt(0));
        tap(R.id.btn_proceed_add_money);
        assertAdded("400.00", "400.00");
    }

    @Test
    public void manageCardsListsDeletesAndAddsACard() throws Exception {
        openWallet(null, VISA, MASTER);
        WalletViewFragment wallet = (WalletViewFragment) top();
        tap(R.id.tvBtn_manage_cards);
        assertEquals("Manage Cards", title());
        assertTrue(screen() instanceof ManageCardsFragment);
        RecyclerView list = (RecyclerView) top().getView().findViewById(R.id.manage_cards_list);
        assertEquals(2, list.getChildCount());
        tap(list.getChildAt(0).findViewById(R.id.img_delete_Card));
        // Cancelling the confirmation keeps both cards.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, list.getChildCount());
        tap(list.getChildAt(0).findViewById(R.id.img_delete_Card));
        // Confirming deletes the first row, the Visa card ending 1111, from both the list and the
        // wallet screen underneath, leaving the card ending 4444.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, list.getChildCount());
        assertFalse(texts(list).contains("1111"));
        assertFalse(texts(wallet.getView()).contains("1111"));
        assertTrue(texts(wallet.getView()).contains("XXXX XXXX XXXX 4444"));

        tap(R.id.btn_manage_cards_add);
        assertTrue(screen() instanceof AddCardFragment);
        type(R.id.add_card_cardNumber, VISA);
        type(R.id.add_card_cardExpiry, "12/30");
        tap(R.id.btn_pay_quick_pay);
        // The success dialog's OK pops back to the same wallet fragment instance, which now lists
        // the new card.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_withdraw_success));
        assertSame(wallet, top());
        assertEquals("My Wallet", title());
        assertTrue(texts(wallet.getView()).contains("XXXX XXXX XXXX 1111"));
    }

    @Test
    public void chipsAddUpToTheCap() throws Exception {
        openWallet(null);
        tap(R.id.btn_proceed_add_money);
        TextView amount = (TextView) top().getView().findViewById(R.id.amount_et);
        int[] chips = {R.id.button_add_500, R.id.button_add_1000, R.id.button_add_5000, R.id.button_add_5000};
        // The expected running amount after each chip ends at 5000, the cap.
        String[] sums = {"500", "1500", "3500", "5000"};
        for (int i = 0; i < chips.length; i++) {
            tap(chips[i]);
            assertEquals(sums[i], amount.getText().toString());
        }
        // One more chip leaves the amount at 5000 and shows the limit message.
        assertTrue(tapAndSee(R.id.button_add_500).contains("Your wallet has reached its limit."));
        assertEquals("5000", amount.getText().toString());
        // Settling lets the limit message's timeout pass before the next tap.
        settle();
        tap(R.id.button_add_money);
        assertTrue(texts(top().getView()).contains("Add Rs. 5000"));
    }

    @Test
    public void autoLoadStateFollowsTheStoredSubscription() throws Exception {
        WalletFixture.signIn(email, MOBILE);
        WalletFixture.save(card(VISA, null));
        // The stored subscription uses a threshold of 500 and an auto-load of 1000, the two
        // amounts the wallet screen then quotes.
        client().autoLoadMoney(new PaymentType.LoadMoney(new Amount("100"), "", card(VISA, "123")),
                new Amount("500"), new Amount("1000"), new Answer<SubscriptionResponse>());
        settle();
        open();
        String texts = texts(top().getView());
        assertTrue(texts, texts.contains("Auto-Load is ON\nRs. 1000 is added when your balance falls below Rs. 500."));

        // switched off elsewhere: the next resume shows it off, and a tap sets it up anew
        client().deActivateSubscription(new Answer<SubscriptionResponse>());
        // The wallet re-reads the subscription on resume, so the change made through the client
        // shows only after this cycle.
        controller.pause().resume();
        settle();
        texts = texts(top().getView());
        assertTrue(texts, texts.contains("Set Up Auto-Load\nTop up your wallet automatically"));
        tap(R.id.setup_autoLoad_layout);
        assertEquals("Set Up Auto-Load", title());
    }

    @Test
    public void deletingTheLastCardLeavesTheWalletWithoutCards() throws Exception {
        openWallet(null, VISA);
        WalletViewFragment wallet = (WalletViewFragment) top();
        tap(R.id.tvBtn_manage_cards);
        RecyclerView list = (RecyclerView) top().getView().findViewById(R.id.manage_cards_list);
        tap(list.getChildAt(0).findViewById(R.id.img_delete_Card));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The last card deleted leaves an empty list and a "No saved cards" message.
        assertEquals(0, list.getChildCount());
        assertTrue(texts(top().getView()).contains("No saved cards"));
        // Going back returns to the same wallet fragment, which no longer shows auto-load now that
        // no card is saved.
        activity.onBackPressed();
        settle();
        assertSame(wallet, top());
        assertEquals("My Wallet", title());
        String texts = texts(wallet.getView());
        assertTrue(texts, texts.contains("Saved Cards\n+ Add New Card\n"));
        assertFalse(texts, texts.contains("Auto-Load"));
    }

    /** Signs the user in with a wallet loaded with the balance and the cards saved, then opens it. */
    private void openWallet(String balance, String... cards) throws Exception {
        WalletFixture.signIn(email, MOBILE);
        // A null balance skips the load, so the wallet starts at zero.
        if (balance != null) {
            WalletFixture.load(balance);
        }
        for (String number : cards) {
            WalletFixture.save(card(number, null));
        }
        open();
    }

    /** Wallet, Add Money, the amount typed, Add: the options to pay it with. */
    private void openAddMoneyOptions(String amount) {
        tap(R.id.btn_proceed_add_money);
        assertTrue(screen() instanceof AddMoneyFragment);
        type(R.id.amount_et, amount);
        tap(R.id.button_add_money);
        // Pressing Add with the typed amount leads to the options screen, which repeats the amount
        // in its heading.
        assertTrue(screen() instanceof AddMoneyOptionsFragment);
        assertTrue(texts(top().getView()).contains("Add Rs. " + amount));
    }

    /** Back from the gateway: the result screen, the host's result and the new balance. */
    private void assertAdded(String amount, String newBalance) {
        // Pause then resume stands for the return from the gateway page.
        controller.pause().resume();
        settle();
        assertTrue(top() instanceof ResultFragment);
        assertEquals("All Done", title());
        assertTrue(texts(top().getView()).contains("Amount: Rs. " + amount));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The amount in the transaction response must equal the amount added.
        ResultModel result = shadowOf(activity).getResultIntent().getParcelableExtra(CitrusFlowManager.ARG_RESULT);
        assertEquals(amount, result.getTransactionResponse().getTransactionAmount().getValue());
        assertEquals(newBalance, balance());
    }

    private void open() {
        controller = ExampleStart.open("wallet", email, MOBILE, null);
        activity = controller.get();
    }

    /** The session ends, as on a device where the user has not signed in yet. */
    private static void signOut() throws Exception {
        // The private field "user" is set to null on the shared client instance by reflection.
        Field user = CitrusClient.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(client(), null);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The screen on top, which hides the one it was added over. */
    private Fragment screen() {
        // A view without a background would let the screen beneath show through, so the assertion
        // fails instead.
        assertNotNull(top().getView().getBackground());
        return top();
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        ExampleStart.collectTexts(view, out);
        return out.toString();
    }

    private void tap(int id) {
        tap(top().getView().findViewById(id));
    }

    private static void tap(View view) {
        // performClick returns false when the view has no click listener, which fails the test at
        // the tap.
        assertTrue(view.performClick());
        settle();
    }

    /** Taps and reads the screen before a short message times out. */
    private String tapAndSee(int id) {
        settle();
        top().getView().findViewById(id).performClick();
        // Advancing the main looper by only 300 ms runs the tap's work but reads the window before
        // the short message times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return texts(activity.getWindow().getDecorView());
    }

    private void type(int id, String text) {
        ((TextView) top().getView().findViewById(id)).setText(text);
    }

    private static String balance() {
        Answer<Amount> answer = new Answer<Amount>();
        client().getBalance(answer);
        settle();
        // If the callback has not run, value is still null and this throws a NullPointerException.
        return answer.value.getValue();
    }

    private static class Answer<T> implements Callback<T> {
        T value;

        @Override
        public void success(T t) {
            value = t;
        }

        @Override
        public void error(CitrusError error) {
            // Any error reply fails the test at the point where the callback runs.
            throw new AssertionError(error.getMessage());
        }
    }
}
