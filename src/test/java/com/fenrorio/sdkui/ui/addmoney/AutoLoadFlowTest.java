/*
 * Drives the wallet UI end to end for auto-load: setting it up, changing its limits, moving it to
 * another card, switching it off, and failing an update. WalletFixture first arranges each user's
 * saved cards and subscription through the client. ExampleStart.open then starts the wallet flow,
 * and helpers tap views, read screen, window and dialog texts, and settle the looper after each
 * tap. A screen is recognised by the fragment class in R.id.container and by its visible texts.
 * Each test uses its own email and mobile, so wallet state arranged by one test is not picked up
 * by another.
 */
package com.fenrorio.sdkui.ui.addmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.citrus.sdk.Callback;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.Month;
import com.citrus.sdk.classes.Year;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Auto-load set up from the wallet, then updated, moved to another card and switched off. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoadFlowTest {
    private static final String MASTER = "5555555555554444";

    /**
     * Set by open inside each test. The screen helpers read the current fragment through it, so
     * they only work after a flow has opened.
     */
    private ActivityController<CitrusUIActivity> controller;

    private Fragment screen() {
        // After a transition has settled, this returns the fragment that replaced the previous
        // one.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        ExampleStart.collectTexts(view, sb);
        return sb.toString();
    }

    private String screenTexts() {
        return texts(screen().getView());
    }

    /** Texts of the whole window, snackbars included. */
    private String windowTexts() {
        return texts(controller.get().getWindow().getDecorView());
    }

    private String dialogTexts() {
        // Reads the most recently created dialog even after it has been dismissed, so call it
        // right after the tap that shows the dialog you want.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void tap(View view) {
        // performClick runs the click listener directly. The settle afterwards lets transitions
        // and client answers finish before the next assertion.
        view.performClick();
        ExampleStart.settle();
    }

    private void tapOnScreen(int id) {
        tap(screen().getView().findViewById(id));
    }

    private static void tapDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Picks the first card of the auto-load card list and confirms the charge. */
    private String pickCard() {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.autoLoad_card_list);
        // Taps the first attached row. The confirmation text is read before the positive button is
        // tapped, because tapping it moves on.
        tap(list.getChildAt(0));
        String message = dialogTexts();
        tapDialog(R.id.dual_btn_dialog_btn_positive);
        return message;
    }

    /** Types the CVV into the boxes and pays. */
    private void typeCvvAndPay() {
        // Fails at once if the confirmation did not lead to the CVV screen.
        assertTrue(screen() instanceof CvvEntryFragment);
        View view = screen().getView();
        // The boxes are found by tags "1" to "3", and each gets its own digit, making CVV 123.
        for (int i = 1; i <= 3; i++) {
            ((EditText) view.findViewWithTag(String.valueOf(i))).setText(String.valueOf(i));
        }
        tap(view.findViewById(R.id.payButton));
    }

    /** Types the CVV, pays, and returns as from a gateway page. */
    private void payWithCvv() {
        typeCvvAndPay();
        // Pausing and resuming acts as leaving for a gateway page and coming back. The settle
        // afterwards lets the activity act on the return.
        controller.pause().resume();
        ExampleStart.settle();
    }

    private void setLimits(String load, String threshold) {
        View view = screen().getView();
        ((EditText) view.findViewById(R.id.edt_auto_load_load_amount)).setText(load);
        ((EditText) view.findViewById(R.id.edt_auto_load_threshold_amount)).setText(threshold);
        // Both fields are filled before the single tap on save, so validation sees the new load
        // and threshold together.
        tap(view.findViewById(R.id.btn_edt_autoload_limits));
    }

    /** A user with a Visa and a Master credit card and auto-load 2000 below 1000 on the Visa, on the update screen. */
    private void openUpdate(String email, String mobile) throws Exception {
        // Cards are saved without a CVV, and auto-load is then set up by charging 3 to the Visa
        // with CVV 123.
        WalletFixture.signIn(email, mobile);
        WalletFixture.save(WalletFixture.card(WalletFixture.VISA, null));
        WalletFixture.save(WalletFixture.card(MASTER, null));
        // The arguments are threshold 1000 followed by load 2000, which the wallet shows as "Rs.
        // 2000 is added when your balance falls below Rs. 1000."
        WalletFixture.client().autoLoadMoney(new PaymentType.LoadMoney(new Amount("3"), "",
                WalletFixture.card(WalletFixture.VISA, "123")), new Amount("1000"), new Amount("2000"), expectSubscription(null));
        ExampleStart.settle();
        // The wallet flow is opened with a null amount.
        controller = ExampleStart.open("wallet", email, mobile, null);
        assertTrue(screenTexts().contains("Rs. 2000 is added when your balance falls below Rs. 1000."));
        // With auto-load already on, this layout leads to the update screen rather than to the
        // card list.
        tapOnScreen(R.id.setup_autoLoad_layout);
        assertTrue(screen() instanceof AutoLoadUpdateFragment);
    }

    /** Fails on an error; with a card, asserts that the subscription is on that card. */
    private static Callback<SubscriptionResponse> expectSubscription(final String cardEnd) {
        return new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse response) {
                // Only the end of the card string is compared, for example "1111" for the Visa and
                // "4444" for the Master card.
                if (cardEnd != null) {
                    assertTrue(response.getCard().endsWith(cardEnd));
                }
            }

            @Override
            public void error(CitrusError error) {
                // The callback runs during the next settle, so an error fails the test there.
                throw new AssertionError(error.getMessage());
            }
        };
    }

    @Test
    public void setUpWithVisaCreditCardFromWallet() {
        String email = "autoload-setup@example.com";
        WalletFixture.signIn(email, "9876500001");
        WalletFixture.save(WalletFixture.card(WalletFixture.VISA, null));
        // A debit card and a 15-digit card are saved beside the Visa. The item count of 1 below
        // shows that only the Visa credit card is offered.
        WalletFixture.save(new DebitCardOption("Asha Rao", "4012888888881881", null, Month.getMonth("12"), Year.getYear("30")));
        WalletFixture.save(WalletFixture.card("378282246310005", null));
        controller = ExampleStart.open("wallet", email, "9876500001", null);
        assertTrue(screenTexts().contains("Set Up Auto-Load"));

        tapOnScreen(R.id.setup_autoLoad_layout);
        assertTrue(screen() instanceof AutoLoadCardsListFragment);
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.autoLoad_card_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("4111 1111 1111 1111"));
        // The banner opens the eligibility text within the same screen. The card row is still
        // tapped afterwards.
        tapOnScreen(R.id.auto_load_eligible_cards_banner);
        assertTrue(screenTexts().contains("All Master/Visa Credit Cards are eligible for Autoload"));

        // The confirmation names the Rs. 3 charge before the CVV screen opens.
        assertTrue(pickCard().contains("Rs. 3 will be charged to this card"));
        payWithCvv();
        assertTrue(dialogTexts().contains("Auto-load is set up."));
        tapDialog(R.id.single_btn_dialog_btn);

        assertTrue(screen() instanceof WalletViewFragment);
        String wallet = screenTexts();
        // After setup the wallet shows limits of 500 and 500. The balance reads Rs. 3 from the
        // setup charge, and the trailing newline keeps "Rs. 3" from matching a longer text such as
        // "Rs. 3000".
        assertTrue(wallet.contains("Auto-Load is ON"));
        assertTrue(wallet.contains("Rs. 500 is added when your balance falls below Rs. 500."));
        assertTrue(wallet.contains("Rs. 3\n"));
        // Checks on the client side that the new subscription sits on the Visa.
        WalletFixture.client().getActiveSubscriptions(expectSubscription("1111"));
        ExampleStart.settle();
    }

    @Test
    public void loweringThresholdUpdatesWithoutCharge() throws Exception {
        openUpdate("autoload-lower@example.com", "9876500002");
        tapOnScreen(R.id.btn_edt_autoload_limits);
        // The threshold drops from 1000 to 600 while the load amount stays the same. This is
        // confirmed in a dialog with no CVV step, and the balance stays at Rs. 3.
        setLimits("2000", "600");
        assertTrue(dialogTexts().contains("load amount will change to Rs. 2000 and your threshold to Rs. 600"));
        tapDialog(R.id.dual_btn_dialog_btn_positive);
        assertTrue(dialogTexts().contains("Your auto-load settings have been updated."));
        tapDialog(R.id.single_btn_dialog_btn);

        String wallet = screenTexts();
        assertTrue(wallet.contains("Rs. 2000 is added when your balance falls below Rs. 600."));
        assertTrue(wallet.contains("Rs. 3\n"));
    }

    @Test
    public void raisingLoadAmountGoesThroughCvv() throws Exception {
        openUpdate("autoload-raise@example.com", "9876500003");
        tapOnScreen(R.id.btn_edt_autoload_limits);
        // The load amount rises from 2000 to 3000, which goes through a Rs. 3 charge on the CVV
        // screen. The balance then moves from 3 to 6.
        setLimits("3000", "1000");
        assertTrue(dialogTexts().contains("To raise your limits, Rs. 3 will be charged"));
        tapDialog(R.id.dual_btn_dialog_btn_positive);
        payWithCvv();
        assertTrue(dialogTexts().contains("Your auto-load settings have been updated."));
        tapDialog(R.id.single_btn_dialog_btn);

        String wallet = screenTexts();
        assertTrue(wallet.contains("Rs. 3000 is added when your balance falls below Rs. 1000."));
        assertTrue(wallet.contains("Rs. 6\n"));
    }

    @Test
    public void changeCardMovesSubscription() throws Exception {
        openUpdate("autoload-card@example.com", "9876500004");
        tapOnScreen(R.id.btn_change_card_auto_load);
        assertTrue(screen() instanceof AutoLoadCardsListFragment);
        String list = screenTexts();
        assertTrue(list.contains("5555 5555 5555 4444"));
        // The card that currently carries auto-load is left out of the change list.
        assertFalse(list.contains("4111"));
        pickCard();
        payWithCvv();
        assertTrue(dialogTexts().contains("Your auto-load settings have been updated."));
        tapDialog(R.id.single_btn_dialog_btn);

        assertTrue(screen() instanceof WalletViewFragment);
        // The limits of 2000 and 1000 carry over to the new card unchanged.
        assertTrue(screenTexts().contains("Auto-Load is ON\nRs. 2000 is added when your balance falls below Rs. 1000."));
        WalletFixture.client().getActiveSubscriptions(expectSubscription("4444"));
        ExampleStart.settle();
    }

    @Test
    public void switchingOffShowsOff() throws Exception {
        openUpdate("autoload-off@example.com", "9876500005");
        tapOnScreen(R.id.autoLoadSwitch_cardView);
        assertTrue(dialogTexts().contains("Do you want to switch off auto-load?"));
        tapDialog(R.id.dual_btn_dialog_btn_positive);
        assertTrue(dialogTexts().contains("Auto-load has been switched off."));
        tapDialog(R.id.single_btn_dialog_btn);

        assertTrue(screen() instanceof WalletViewFragment);
        assertTrue(screenTexts().contains("Set Up Auto-Load"));
        tapOnScreen(R.id.setup_autoLoad_layout);
        assertTrue(screen() instanceof AutoLoadCardsListFragment);

        // back before the confirmed card goes on to the CVV screen
        tap(((RecyclerView) screen().getView().findViewById(R.id.autoLoad_card_list)).getChildAt(0));
        // Clicked directly instead of through tap, so nothing queued by the confirmation runs
        // before the back press.
        ShadowDialog.getLatestDialog().findViewById(R.id.dual_btn_dialog_btn_positive).performClick();
        controller.get().onBackPressed();
        ExampleStart.settle();
        // After back and a settle, the flow is on the wallet screen rather than the CVV screen.
        assertTrue(screen() instanceof WalletViewFragment);
    }

    @Test
    public void failedUpdateShowsItsErrorAtOnce() throws Exception {
        openUpdate("autoload-fail@example.com", "9876500007");
        tapOnScreen(R.id.btn_edt_autoload_limits);
        setLimits("3000", "1000");
        tapDialog(R.id.dual_btn_dialog_btn_positive);
        // the subscription lapses meanwhile, so the raise fails while the user stays on the CVV screen
        WalletFixture.client().deActivateSubscription(expectSubscription(null));
        typeCvvAndPay();
        // There is no pause and resume here. The error dialog appears while the user is still on
        // the CVV screen.
        assertTrue(dialogTexts().contains("We could not update auto-load. Please try again."));
    }

    /** validateAndSave: an empty amount, mixed changes and no change leave the subscription as it was. */
    @Test
    public void validateAndSaveRefusesOrKeeps() throws Exception {
        openUpdate("autoload-limits@example.com", "9876500006");
        tapOnScreen(R.id.btn_edt_autoload_limits);
        // Each row holds a load amount, a threshold and the message expected for that pair. All
        // three are refused, and the update screen stays.
        String[][] refused = {
                {"", "1000", "Please enter a load amount."},
                {"3000", "900", "The threshold cannot be lowered while the load amount is raised."},
                {"1500", "1200", "The load amount cannot be lowered while the threshold is raised."},
        };
        for (String[] c : refused) {
            setLimits(c[0], c[1]);
            // The whole window is searched, since the message need not sit inside the fragment's
            // view.
            assertTrue(c[2], windowTexts().contains(c[2]));
            assertTrue(screen() instanceof AutoLoadUpdateFragment);
        }
        // These values equal the current subscription. The result is a toast with no dialog
        // showing, and the screen stays as it was.
        setLimits("2000", "1000");
        assertEquals("Auto-load values saved successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen() instanceof AutoLoadUpdateFragment);
        WalletFixture.client().getActiveSubscriptions(new Callback<SubscriptionResponse>() {
            @Override
            public void success(SubscriptionResponse response) {
                // The client returns both amounts with two decimals, so the stored values are
                // still 2000 and 1000.
                assertEquals("2000.00", response.getLoadAmount());
                assertEquals("1000.00", response.getThresholdAmount());
            }

            @Override
            public void error(CitrusError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        ExampleStart.settle();
    }
}
