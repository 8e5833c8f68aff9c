/*
 * Drives the wallet's withdraw-to-bank screens end to end against a local token server, which is
 * started before each test and stopped after it. Each test signs in with the shared mobile number,
 * loads the wallet with 1000 and opens the wallet flow. It then clicks through the form and
 * dialogs, answering the OTP step with the server's last one-time password for that number.
 * Helpers click a view and then settle, and they read the latest dialog through ShadowDialog.
 * Where the answer comes on other threads, the helpers poll with short sleeps. Balances are
 * checked by asking the client directly as well as by reading the screen.
 */
package com.fenrorio.sdkui.ui.addmoney;

import static com.fenrorio.sdkui.example.ExampleStart.collectTexts;
import static com.fenrorio.sdkui.example.ExampleStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TokenServer;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.example.ExampleStart;
import com.fenrorio.sdkui.example.WalletFixture;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawFlowTest {
    /**
     * One mobile number serves every sign-in, so getLastOneTimePassword(MOBILE) finds the password
     * that the withdraw just sent.
     */
    private static final String MOBILE = "9876543210";
    private final TokenServer tokenServer = new TokenServer();
    private CitrusUIActivity activity;

    @Before
    public void startTokenServer() throws Exception {
        tokenServer.start();
    }

    @After
    public void stopTokenServer() {
        tokenServer.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void withdrawsPartOfTheBalanceToANewSavedAccountWithTheTypedOtp() throws Exception {
        openWallet("withdraw1@example.com", null);
        tap(R.id.add_new_withdrawBank);
        // Checking save is what later puts the account number and bank on the wallet screen; 400
        // out of the loaded 1000 leaves 600.
        fillForm("Asha Rao", "123456789012", "HDFC0001234", "400", true);
        tapDialog(R.id.btn_confirm_withdraw);

        // The password is read from the client, so this must come after the confirm tap that sends
        // it.
        typeOtp(CitrusClient.getLastOneTimePassword(MOBILE));
        tapDialog(R.id.btn_confirm_otp);
        String success = awaitDialogText("has been sent");

        assertTrue(success, success.contains("Rs. 400.00 has been sent to your bank account"));
        // the whole message shows: its lines fit its height
        TextView message = (TextView) dialogView(R.id.msg_withdraw_success);
        // Measured text needs native graphics and the fixed 360dp screen set on this test. If the
        // line count times the line height is at most the view height, no line of the message is
        // clipped.
        assertTrue(message.getLineCount() * message.getLineHeight() <= message.getHeight());
        assertEquals(600.0, balance(), 0.001);
        tapDialog(R.id.btn_ok_withdraw_success);
        // After OK the withdraw form is gone, so its proceed button is no longer found in the
        // activity.
        assertNull(activity.findViewById(R.id.btn_proceed_withdraw_money));
        String wallet = windowTexts();
        assertTrue(wallet, wallet.contains("Rs. 600") && wallet.contains("123456789012") && wallet.contains("HDFC"));
    }

    @Test
    public void theOtpArrivingBySmsFillsTheBoxesAndConfirms() throws Exception {
        openWallet("withdraw2@example.com", null);
        tap(R.id.add_new_withdrawBank);
        fillForm("Asha Rao", "123456789012", "SBIN0001234", "250", false);
        tapDialog(R.id.btn_confirm_withdraw);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        String otp = CitrusClient.getLastOneTimePassword(MOBILE);

        // A message from another sender must leave the boxes empty; only the second message, from
        // the expected sender, fills them.
        receiveSms("AD-OTHERS", otp + " is your OTP to withdraw money");
        assertEquals("", otpBoxes(otpDialog));
        receiveSms("AD-CITRUS", otp + " is your OTP to withdraw money");
        assertEquals(otp, otpBoxes(otpDialog));
        // There is no confirm tap here, because filling the boxes from the SMS confirms on its
        // own; 1000 minus 250 leaves 750.
        assertTrue(awaitDialogText("has been sent").contains("Rs. 250.00"));
        assertEquals(750.0, balance(), 0.001);
    }

    @Test
    public void refusesEachWrongFieldAtItsFieldAndAWrongOtpWithTheServersMessage() throws Exception {
        openWallet("withdraw3@example.com", null);
        tap(R.id.add_new_withdrawBank);
        // Each case breaks one field while the others stay valid, so the shown message and the
        // focused field belong to that field alone.
        fillForm("", "123456789012", "HDFC0001234", "100", false);
        assertRefused("Please enter the account holder's name", R.id.edt_withdraw_acct_holder_name);
        fillForm("Asha Rao", "", "HDFC0001234", "100", false);
        assertRefused("Please enter the account number", R.id.edt_withdraw_acct_number);
        // The fifth IFSC character is 1 here, which the IFSC check refuses.
        fillForm("Asha Rao", "123456789012", "HDFC1001234", "100", false);
        assertRefused("Please enter a valid IFSC code", R.id.edt_withdraw_ifsc_code);
        fillForm("Asha Rao", "123456789012", "HDFC0001234", "0", false);
        assertRefused("Please enter a valid amount", R.id.edt_withdraw_amount);
        // 1000.01 is one paisa over the 1000 just loaded.
        fillForm("Asha Rao", "123456789012", "HDFC0001234", "1000.01", false);
        assertRefused("The amount is more than your wallet balance", R.id.edt_withdraw_amount);

        fillForm("Asha Rao", "123456789012", "HDFC0001234", "1000", false);
        tapDialog(R.id.btn_confirm_withdraw);
        // Confirming with the boxes still empty must show the inline otp_error view.
        tapDialog(R.id.btn_confirm_otp);
        assertEquals(View.VISIBLE, dialogView(R.id.otp_error).getVisibility());
        String otp = CitrusClient.getLastOneTimePassword(MOBILE);
        // Picks a four-digit code that is certain to differ from the real one.
        typeOtp("1111".equals(otp) ? "2222" : "1111");
        tapDialog(R.id.btn_confirm_otp);
        // The server's refusal arrives off the main thread, so this polls up to 50 times at 100
        // ms, about five seconds.
        for (int i = 0; i < 50 && !windowTexts().contains("Invalid one time password"); i++) {
            Thread.sleep(100);
            settle();
        }
        assertTrue(windowTexts(), windowTexts().contains("Invalid one time password"));
        // A refused password must leave the balance untouched.
        assertEquals(1000.0, balance(), 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void changingTheSavedBankShowsTheNewOne() throws Exception {
        // The saved account carries an empty amount, since only the bank details matter for this
        // test.
        openWallet("withdraw4@example.com", new CashoutInfo(new Amount(""), "111122223333", "Asha Rao", "SBIN0001234"));
        tap(R.id.withdraw_change_bank);
        // Change bank opens the form pre-filled with the saved account number.
        assertEquals("111122223333", ((TextView) activity.findViewById(R.id.edt_withdraw_acct_number)).getText().toString());

        ((TextView) activity.findViewById(R.id.edt_withdraw_acct_number)).setText("999988887777");
        ((TextView) activity.findViewById(R.id.edt_withdraw_ifsc_code)).setText("ICIC0004321");
        tap(R.id.btn_proceed_withdraw_money);
        tapDialog(R.id.btn_confirm_withdraw);
        TextView updated = (TextView) dialogView(R.id.single_btn_dialog_message);
        assertTrue(updated.getLineCount() * updated.getLineHeight() <= updated.getHeight());
        tapDialog(R.id.single_btn_dialog_btn);

        assertNull(activity.findViewById(R.id.btn_proceed_withdraw_money));
        String wallet = windowTexts();
        // The wallet must show the new number and a bank name for the ICIC code, and must no
        // longer show the old number.
        assertTrue(wallet, wallet.contains("999988887777") && wallet.contains("ICICI") && !wallet.contains("111122223333"));
        tap(R.id.withdraw_money_with_existing_account);
        ((TextView) activity.findViewById(R.id.edt_withdraw_amount)).setText("100");
        tap(R.id.btn_proceed_withdraw_money);
        StringBuilder confirm = new StringBuilder();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        // The confirm dialog of a withdrawal with the existing account must name the updated
        // number and IFSC.
        assertTrue(confirm.toString(), confirm.toString().contains("999988887777") && confirm.toString().contains("ICIC0004321"));
    }

    /**
     * Sends the broadcast the platform uses for an incoming SMS, with a single PDU and the 3gpp
     * format so the PDU is read as GSM.
     */
    private void receiveSms(String sender, String text) {
        activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(sender, text)}).putExtra("format", "3gpp"));
        settle();
    }

    /**
     * Joins the four box texts in order, giving an empty string when nothing was filled.
     */
    private static String otpBoxes(Dialog otpDialog) {
        StringBuilder boxes = new StringBuilder();
        for (int id : OTP_BOXES) {
            boxes.append(((TextView) otpDialog.findViewById(id)).getText());
        }
        return boxes.toString();
    }

    /**
     * The refusal message must appear in the window, and focus must sit on the refused field.
     */
    private void assertRefused(String message, int field) {
        assertTrue(windowTexts(), windowTexts().contains(message));
        assertTrue(activity.findViewById(field).isFocused());
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, text in the 7-bit default alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = pack7(sender);
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts semi-octets, so it is twice the packed byte count: AD-CITRUS
        // packs 9 septets into 8 bytes and is written as 16.
        pdu.write(address.length * 2);
        pdu.write(0xD0);
        pdu.write(address, 0, address.length);
        // Two zero octets follow the address, then a fixed seven-byte timestamp.
        pdu.write(0x00);
        pdu.write(0x00);
        byte[] timestamp = {0x52, 0x60, 0x31, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // The user-data length counts characters (septets), not packed bytes: a 40-character text
        // writes 40 and packs into 35 bytes.
        pdu.write(text.length());
        byte[] body = pack7(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /**
     * Packs each character's low seven bits end to end, least significant first. Character i
     * starts at bit 7i, so the array holds ceil(7n/8) bytes. A septet starting at bit offset 0 or
     * 1 fits in its byte, while one starting at offset 2 or more spills its top bits into the next
     * byte. For example, i=2 starts at bit 14, offset 6, so two bits go into byte 1 and five into
     * byte 2.
     */
    private static byte[] pack7(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int septet = text.charAt(i) & 0x7f;
            // The byte cast drops the bits shifted past the eighth, and the next line writes those
            // into the following byte.
            out[bit / 8] |= (byte) (septet << (bit % 8));
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return out;
    }

    /**
     * Signs in and loads 1000. When a saved bank is given, it stores that bank first and fails the
     * test if the save errors. It settles before opening the wallet flow, so the save's callback
     * has already run.
     */
    private void openWallet(String email, CashoutInfo savedBank) throws Exception {
        WalletFixture.signIn(email, MOBILE);
        WalletFixture.load("1000");
        if (savedBank != null) {
            WalletFixture.client().saveCashoutInfo(savedBank, new Callback<CitrusResponse>() {
                @Override
                public void success(CitrusResponse response) {
                }

                @Override
                public void error(CitrusError error) {
                    throw new AssertionError(error.getMessage());
                }
            });
            settle();
        }
        activity = ExampleStart.open("wallet", email, MOBILE, null).get();
    }

    /**
     * Clicks the view and settles before the caller reads the screen.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private void fillForm(String holder, String account, String ifsc, String amount, boolean save) {
        ((TextView) activity.findViewById(R.id.edt_withdraw_acct_holder_name)).setText(holder);
        ((TextView) activity.findViewById(R.id.edt_withdraw_acct_number)).setText(account);
        ((TextView) activity.findViewById(R.id.edt_withdraw_ifsc_code)).setText(ifsc);
        ((TextView) activity.findViewById(R.id.edt_withdraw_amount)).setText(amount);
        ((CheckBox) activity.findViewById(R.id.checkbox_save_account)).setChecked(save);
        tap(R.id.btn_proceed_withdraw_money);
    }

    /**
     * Looks the id up in the most recent dialog and returns null when no dialog has been shown.
     */
    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : dialog.findViewById(id);
    }

    private static void tapDialog(int id) {
        dialogView(id).performClick();
        settle();
    }

    /**
     * Writes one character per box, so the code must have at least four characters.
     */
    private static void typeOtp(String otp) {
        for (int i = 0; i < 4; i++) {
            ((TextView) dialogView(OTP_BOXES[i])).setText(otp.substring(i, i + 1));
        }
    }

    private static final int[] OTP_BOXES = {R.id.otpEdit_box1, R.id.otpEdit_box2, R.id.otpEdit_box3, R.id.otpEdit_box4};

    /** The token answer comes on Volley's threads: settle until the latest dialog shows the text. */
    private static String awaitDialogText(String part) throws InterruptedException {
        StringBuilder texts = new StringBuilder();
        // The loop runs at least once because the builder starts empty. It stops after 50 rounds
        // of 100 ms and returns the texts it last saw, so the caller's assertion prints the
        // screen.
        for (int i = 0; i < 50 && texts.indexOf(part) < 0; i++) {
            Thread.sleep(100);
            settle();
            // Cleared each round so that texts from an earlier round cannot match.
            texts.setLength(0);
            collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private String windowTexts() {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static double balance() {
        // A one-element array lets the anonymous callback write the value; -1 remains if the
        // callback has not run by the end of settle.
        final double[] balance = {-1};
        WalletFixture.client().getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount amount) {
                balance[0] = amount.getValueAsDouble();
            }

            @Override
            public void error(CitrusError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        settle();
        return balance[0];
    }
}
