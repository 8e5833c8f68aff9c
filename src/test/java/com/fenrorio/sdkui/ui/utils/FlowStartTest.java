/*
 * Starts the shopping flow as a host app would, then checks the screen it lands on: the quick-pay
 * fragment with the amount, each payment section and a coloured title. A second test feeds the
 * example host activity an invalid email, mobile or amount and expects a toast and no started
 * activity each time. Texts are gathered from the window's whole view tree and searched as one
 * string.
 */
package com.fenrorio.sdkui.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.fenrorio.sdkui.example.ExampleHostActivity;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.addmoney.QuickPayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shopping flow as the host starts it: the quick-pay screen, and the refusals (the wallet start: WalletFlowTest). */
@RunWith(RobolectricTestRunner.class)
public class FlowStartTest {

    /**
     * Joins every text in the activity's window so that assertions can search it as one string.
     */
    private static String windowTexts(CitrusUIActivity activity) {
        StringBuilder texts = new StringBuilder();
        ExampleStart.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    @Test
    public void shoppingFlowOpensQuickPayWithTheAmountAndEverySection() {
        WalletFixture.signIn("start.shop@example.com", "9876543210");
        CitrusUIActivity activity = ExampleStart.open("shopping", "start.shop@example.com", "9876543210", "500").get();

        // The first fragment is added under the tag "0".
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("0") instanceof QuickPayFragment);
        String texts = windowTexts(activity);
        // The amount passed as "500" must be shown as "Rs. 500".
        assertTrue(texts, texts.contains("Rs. 500"));
        assertTrue(texts, texts.contains("Wallet"));
        assertTrue(texts, texts.contains("Credit / Debit Card"));
        assertTrue(texts, texts.contains("Net Banking"));
        // The title takes the colour the host passed to initCitrusConfig (opaque black in the example).
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertEquals("Shopmatic Stores", title.toString());
        assertEquals(Color.BLACK, ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void shoppingFlowRefusesBadDetailsWithAToastAndOpensNothing() {
        // Each row holds an email, a mobile, an amount and the expected toast; each row breaks one
        // value while the others stay valid.
        String[][] refused = {
                {"not-an-email", "9876543210", "500", "Please enter a valid email"},
                {"asha@example.com", "12345", "500", "Please enter a valid mobile number"},
                {"asha@example.com", "9876543210", "0", "Amount cannot be empty"},
        };
        for (String[] details : refused) {
            Intent intent = new Intent().putExtra("flow", "shopping").putExtra("email", details[0])
                    .putExtra("mobile", details[1]).putExtra("amount", details[2]);
            // A fresh host is built for each row, so each check sees only that row's start attempt
            // and its latest toast.
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
            assertNull(shadowOf(host).getNextStartedActivity());
            assertEquals(details[3], ShadowToast.getTextOfLatestToast());
        }
    }
}
