/*
 * Covers the checks and formatting in PaymentUtils: the amount, IFSC, mobile and email validators,
 * amount formatting and card names. It also covers the auto-load amount rules with the message
 * each shows, and the saved subscription that marks one card as the auto-load card. The auto-load
 * test builds a themed activity to show its messages, and the subscription test initialises
 * WalletSettings first.
 */
package com.fenrorio.sdkui.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PaymentUtilsTest {

    @Test
    public void checksAmountIfscMobileAndEmail() {
        // Accepted amounts run from 1 to 5000, with decimals allowed.
        assertTrue(PaymentUtils.isValidAmount("1") && PaymentUtils.isValidAmount("5000") && PaymentUtils.isValidAmount("12.5"));
        // Below 1, over 5000 even by half a rupee, exponent notation and the empty string are all
        // refused.
        assertFalse(PaymentUtils.isValidAmount("0") || PaymentUtils.isValidAmount("5001") || PaymentUtils.isValidAmount("0.99")
                || PaymentUtils.isValidAmount("5000.5") || PaymentUtils.isValidAmount("1e3") || PaymentUtils.isValidAmount(""));
        assertTrue(PaymentUtils.isValidIfscCode("HDFC0001234"));
        // The fifth character must be 0, and a ten-character code is refused.
        assertFalse(PaymentUtils.isValidIfscCode("HDFC1001234") || PaymentUtils.isValidIfscCode("HDF0001234"));
        assertTrue(PaymentUtils.isValidMobileNumber("9876543210"));
        // In these cases, a number starting with 6 and a nine-digit number are refused.
        assertFalse(PaymentUtils.isValidMobileNumber("6876543210") || PaymentUtils.isValidMobileNumber("987654321"));
        assertTrue(PaymentUtils.isValidEmail("asha@example.com"));
        assertFalse(PaymentUtils.isValidEmail("asha@") || PaymentUtils.isValidEmail(null));
    }

    @Test
    public void formatsAmountsAndNamesCards() {
        assertEquals("12", PaymentUtils.formatAmount(12.0));
        // Whole values lose their decimals and others round to two places: 3.456 gives 3.46.
        assertEquals("3.46", PaymentUtils.formatAmount(3.456));
        // The trailing zero of the string is dropped.
        assertEquals("12.5", PaymentUtils.formatAmountString("12.50"));

        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Debit Card ending in 1111", PaymentUtils.getCardName(
                new DebitCardOption("Asha", WalletFixture.VISA, null, null, null), context));
        // The test expects the fifteen-digit card to be named by its last three digits, while the
        // sixteen-digit one above is named by four.
        assertEquals("Credit Card ending in 005", PaymentUtils.getCardName(WalletFixture.card("378282246310005", null), context));
        // With no card, the fixed placeholder name is returned.
        assertEquals("Card Name", PaymentUtils.getCardName(null, context));
    }

    @Test
    public void validatesAutoLoadAmountsShowingTheFirstBrokenRule() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so that the activity is created with it.
        controller.get().setTheme(R.style.AppTheme_default);
        Activity activity = controller.setup().get();
        // The cases follow this order: missing load amount, missing threshold, load below
        // threshold (550 under 600), threshold below 500 (400), and load over 5000 (6000). Each
        // case breaks exactly one of these rules.
        assertRejected(activity, null, "600", R.string.validation_autoload_not_null);
        assertRejected(activity, "600", null, R.string.validation_threshold_not_null);
        assertRejected(activity, "550", "600", R.string.validation_autoload_should_not_less);
        assertRejected(activity, "600", "400", R.string.validation_threshold_amt_notless_than_500);
        assertRejected(activity, "6000", "600", R.string.validation_autoload_amt_notmore_than_5000);
        // A load of 1000 over a threshold of 600 passes every rule.
        assertTrue(PaymentUtils.validateAutoloadAmounts(activity, new Amount("1000"), new Amount("600")));
    }

    /**
     * The validator must return false, and the expected message text must appear in the window
     * after settling.
     */
    private static void assertRejected(Activity activity, String load, String threshold, int message) {
        assertFalse(PaymentUtils.validateAutoloadAmounts(activity, load == null ? null : new Amount(load),
                threshold == null ? null : new Amount(threshold)));
        ExampleStart.settle();
        StringBuilder texts = new StringBuilder();
        ExampleStart.collectTexts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains(activity.getString(message)));
    }

    @Test
    public void savedSubscriptionMarksItsActiveCardUntilCleared() {
        WalletSettings.initialize(RuntimeEnvironment.getApplication());
        // The masked number ends in 1111, matching the Visa fixture card, while the other card
        // ends differently.
        PaymentUtils.saveSubscription(new SubscriptionResponse("XXXX XXXX XXXX 1111", "Active", "1000", "600"));
        assertTrue(PaymentUtils.isAutoLoadCard(WalletFixture.card(WalletFixture.VISA, null)));
        assertFalse(PaymentUtils.isAutoLoadCard(WalletFixture.card("5555555555554444", null)));
        // Saving also stores the load amount in WalletSettings.
        assertEquals("1000", WalletSettings.getInstance().getLoadAmount());

        // An Inactive status marks no card.
        PaymentUtils.saveSubscription(new SubscriptionResponse("XXXX XXXX XXXX 1111", "Inactive", "1000", "600"));
        assertFalse(PaymentUtils.isAutoLoadCard(WalletFixture.card(WalletFixture.VISA, null)));

        PaymentUtils.saveSubscription(new SubscriptionResponse("XXXX XXXX XXXX 1111", "Active", "1000", "600"));
        // Null clears the active subscription saved just before.
        PaymentUtils.saveSubscription(null);
        assertFalse(PaymentUtils.isAutoLoadCard(WalletFixture.card(WalletFixture.VISA, null)));
    }
}
