/*
 * Hosts the payment screens and carries one payment or wallet session from the launching intent to
 * the result handed back to the caller. onCreate reads the style, contact, amount, flow mode and
 * override flag from the intent, copies the theme colours into CitrusConfig, then opens either the
 * quick pay screen (number 0) or the wallet screen (number 5), signing in first if needed. Results
 * come either from fragments through deliverResult or from PaymentFlowPresenter through
 * showTransaction and showError. Presenter results are held in resultPending, resultModel and
 * transactionResponse until the activity is resumed. Both paths end in handleResult, which shows
 * ResultFragment (number 2) or finishes.
 */
package com.fenrorio.sdkui.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusConfig;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.login.AccessType;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.DebitCardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.callback.PaymentFlowListener;
import com.fenrorio.sdkui.flow.PaymentFlowPresenter;
import com.fenrorio.sdkui.mvp.activity.ActivityView;
import com.fenrorio.sdkui.ui.addmoney.QuickPayFragment;
import com.fenrorio.sdkui.ui.addmoney.ResultFragment;
import com.fenrorio.sdkui.ui.addmoney.WalletViewFragment;
import com.fenrorio.sdkui.ui.utils.AppConstants;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PPConfig;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;
import com.fenrorio.sdkui.ui.utils.WalletSettings;

/**
 * An Activity that handles the payment flow for Citrus Android SDK.
 */
public class CitrusUIActivity extends BaseActivity implements ActivityView {

    /**
     * Built in onCreate with this activity as its view, so its login and payment outcomes come
     * back through the ActivityView methods below.
     */
    private PaymentFlowListener clientPresenter;
    private Activity hostActivity;
    /**
     * True between onResume or onResumeFragments and the next onPause or onStop. showError
     * delivers at once only while this is true.
     */
    private boolean resumed;
    /**
     * Set by showTransaction and showError, cleared by deliverPendingResult before it delivers and
     * by payWithOption before a new PG payment. A stored result is therefore handed over at most
     * once.
     */
    private boolean resultPending;
    /**
     * Result kept for deliverPendingResult. It holds either the error or the transaction response,
     * never both, as built by showError and showTransaction.
     */
    private ResultModel resultModel;
    /**
     * Non-null only after showTransaction. deliverPendingResult then returns this response under
     * INTENT_EXTRA_TRANSACTION_RESPONSE instead of the ResultModel.
     */
    private TransactionResponse transactionResponse;
    /**
     * From OVERRIDE_RESULT_SCREEN, default false. When true, finishWithResult calls without
     * animation finish the activity instead of showing ResultFragment.
     */
    private boolean overrideResultScreen;
    private int primaryColor;
    /**
     * Reset in onCreate. Otherwise changed only through setProcessing.
     */
    boolean processing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // styleId holds the style id from "key_style", or -1 when it is absent. setTheme
        // must run before super.onCreate so the theme is in place before any view is inflated.
        styleId = getIntent().getIntExtra(CitrusFlowManager.KEY_STYLE, -1);
        if (styleId != -1) {
            setTheme(styleId);
        } else {
            setTheme(R.style.AppTheme_default);
        }
        super.onCreate(savedInstanceState);
        processing = false;
        WalletSettings.initialize(this);
        // The presenter gets this activity as its ActivityView and the shared CitrusClient, so it
        // must exist before either flow below can start a login or payment.
        clientPresenter = new PaymentFlowPresenter(this, CitrusClient.getInstance(this));
        setTitleText("Citrus UI");
        hostActivity = this;

        // Later read by startShoppingFlow, the login builder in startWalletFlow and payWithOption.
        setUserContact(getIntent().getStringExtra(CitrusFlowManager.KEY_EMAIL),
                getIntent().getStringExtra(CitrusFlowManager.KEY_MOBILE));
        // A present amount extra must parse as a number, since Double.valueOf throws otherwise.
        // An absent extra leaves it null.
        paymentAmount = getIntent().getStringExtra(CitrusFlowManager.KEY_AMOUNT);
        if (paymentAmount != null) {
            paymentAmount = PaymentUtils.formatAmount(Double.valueOf(paymentAmount));
        }

        // Any value other than MODE_SHOPPING or MODE_WALLET starts neither flow.
        int flowMode = getIntent().getIntExtra(CitrusFlowManager.KEY_FLOW, 0);
        overrideResultScreen = getIntent().getBooleanExtra(CitrusFlowManager.OVERRIDE_RESULT_SCREEN, false); //default show result screen
        TypedValue themeColor = new TypedValue();
        hostActivity.getTheme().resolveAttribute(R.attr.colorPrimary, themeColor, true);
        progressDialog = new ProgressDialog(this);

        // primaryColor keeps the raw colour int that colorPrimary resolves to, for
        // getPrimaryColor. The strings built below format each colour through the color_string
        // resource for CitrusConfig.
        TypedValue tv = new TypedValue();
        hostActivity.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true);
        primaryColor = tv.data;
        String clPrimary = String.format(getString(R.string.color_string), primaryColor);
        TypedValue tyd = new TypedValue();
        hostActivity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tyd, true);
        String clPrimaryDark = String.format(getString(R.string.color_string), tyd.data);
        TypedValue tyb = new TypedValue();
        hostActivity.getTheme().resolveAttribute(AppConstants.COLOR_BLACK, tyb, true);
        String clTextPrimary = String.format(getString(R.string.color_string), tyb.data);
        // Pushing the colours to the CitrusConfig singleton here, before any flow starts, matches
        // the SDK's screens to this activity's theme.
        CitrusConfig citrusConfig = CitrusConfig.getInstance();
        citrusConfig.setColorPrimary(clPrimary);
        citrusConfig.setColorPrimaryDark(clPrimaryDark);
        citrusConfig.setTextColorPrimary(clTextPrimary);
        // Only the flow chosen here starts. An unrecognised mode leaves the activity with no
        // screen added.
        if (flowMode == AppConstants.MODE_SHOPPING) {
            startShoppingFlow();
        } else if (flowMode == AppConstants.MODE_WALLET) {
            startWalletFlow();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_citrus_ui;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    /**
     * Sets the user's contact details.
     *
     * @param email  email id
     * @param mobile mobile number
     */
    public void setUserContact(String email, String mobile) {
        userEmail = email;
        userMobile = mobile;
    }

    /**
     * Both onPause and onStop clear resumed, so a result that arrives while the activity is hidden
     * waits in the pending fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Pending results are delivered here and not in onResume, because fragments can only be
     * replaced safely once they have resumed. Exceptions are logged so a failed delivery cannot
     * crash the resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        resumed = true;
        try {
            deliverPendingResult();
        } catch (Exception e) {
            AppLogger.getInstance().logException("Exception", e);
        }
    }

    /**
     * checks existing citrus user on device, if yes - starts wallet screen
     * else asks to login user
     */
    private void startWalletFlow() {
        // Any exception thrown while the check is being started shows the generic error dialog.
        // The dialog presses back when it is closed.
        try {
            setActionBarTitle(5);
            if (isNetworkAvailable(this)) {
                CitrusClient citrusClient = CitrusClient.getInstance(this);
                // The non-cancelable progress shown here is hidden on the signed-in path or on
                // error. On the login path it stays up with a new message until the presenter
                // reports back.
                showProgress(false, getString(R.string.progrees_msg_processing));
                citrusClient.isUserSignedIn(new Callback<Boolean>() {
                    @Override
                    public void success(Boolean value) {
                        handleSignedIn(value);
                    }

                    @Override
                    public void error(CitrusError error) {
                        // The callback can arrive late, so it only touches the UI while
                        // hostActivity is set. The Snackbar needs the content view and is skipped
                        // when that view is missing.
                        if (hostActivity != null) {
                            hideProgress();
                            View contentView = findViewById(android.R.id.content);

                            if (null != contentView) {
                                Snackbar.make(contentView, "could not get linkUserGetProfile status " + error.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }

                    public void handleSignedIn(Boolean status) {
                        // A signed-in user goes straight to the wallet screen. Otherwise the
                        // presenter runs a full-access login without the SDK dialog, with the
                        // stored mobile and email filled in.
                        if (status) {
                            // user is already signed in
                            hideProgress();
                            replaceFragmentWithBackStack(WalletViewFragment.newInstance(),
                                    5);
                        } else {
                            // ask for login
                            AccessType accessType = AccessType.FULL;
                            CitrusLoginApi citrusLoginApi = new CitrusLoginApi.Builder(CitrusUIActivity.this)
                                    .mobile(userMobile)
                                    .email(userEmail)
                                    .accessType(accessType)
                                    .showLoginDialog(false)
                                    .build();
                            updateProgressMessage(getString(R.string.progrees_msg_logging_user));
                            clientPresenter.startLogin(citrusLoginApi);
                        }
                    }

                });
            } else {
                showErrorDialog(getString(R.string.no_internet_connection_try_later));
            }
        } catch (Exception e) {
            showErrorDialog(getString(R.string.label_something_went_wrong));
            AppLogger.getInstance().logException("Exception", e);
        }
    }

    /**
     * Opens the quick pay screen.
     */
    private void startShoppingFlow() {
        // The quick pay screen receives the contact details and the formatted amount. The amount
        // is null when the intent had no amount extra.
        setActionBarTitle(0);
        if (isNetworkAvailable(this)) {
            replaceFragmentWithBackStack(QuickPayFragment.newInstance(userEmail, userMobile, paymentAmount),
                    0);
        } else {
            showErrorDialog(getString(R.string.no_internet_connection_try_later));
        }
    }

    @Override
    public void deliverResult(ResultModel result, boolean fetchBalance, boolean animation) {
        // The result intent is set with RESULT_OK whatever the outcome; success or failure travels
        // inside the ResultModel.
        Intent data = new Intent().putExtra(CitrusFlowManager.ARG_RESULT, result);
        setActivityResult(data);
        // The balance is refreshed only when the caller asks for it. handleResult runs either way.
        if (fetchBalance)
            PaymentUtils.fetchBalance(hostActivity);
        handleResult(result, animation);
    }

    private void setActivityResult(Intent data) {
        hostActivity.setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 12120, RESULT_OK opens the wallet screen and any other result code finishes
        // the activity. When data is present, its logged_in_email and logged_in_mobile replace the
        // stored contact; getStringExtra gives null for a missing extra.
        switch (requestCode) {
            case 12120:
                if (resultCode == RESULT_OK) {
                    // login successful
                    // start wallet ui fragment
                    AppLogger.getInstance().logDebug("CitrusActivity$ " + "Login successful", new Object[0]);
                    if (null != data) {
                        userEmail = data.getStringExtra("logged_in_email");
                        userMobile = data.getStringExtra("logged_in_mobile");
                        setUserContact(userEmail, userMobile);
                    }
                    replaceFragmentWithBackStack(WalletViewFragment.newInstance(),
                            5);

                } else {
                    // login failure/cancelled
                    finish();
                }
                break;
        }
    }

    /**
     * If the top screen is neither 0 nor 5, back is pressed size - 1 times. For example, a stack
     * of three entries gets two presses (i = 3, then 2). A result whose model holds no response
     * and no error changes nothing on screen.
     */
    public void handleResult(ResultModel result, boolean animation) {
        if (!fragmentStack.isEmpty() && (fragmentStack.get(fragmentStack.size() - 1) != 0
                && fragmentStack.get(fragmentStack.size() - 1) != 5)) {
            if (fragmentStack.size() > 1) {
                AppLogger.getInstance().logDebug("CitrusActivity$" + " Screen Size = " + fragmentStack.size(), new Object[0]);
                int size = fragmentStack.size();
                for (int i = size; i > 1; i--) {
                    onBackPressed();
                }
            } else {
                AppLogger.getInstance().logDebug("CitrusActivity$" + " Screen Size = " + fragmentStack.size(), new Object[0]);
            }
        }
        // A payment result counts as success only with a SUCCESSFUL transaction status. A
        // withdrawal counts as success whenever a PaymentResponse is present.
        if (result.isNotWithdraw()) {
            if (result.getTransactionResponse() != null) {
                boolean success = result.getTransactionResponse().getTransactionStatus()
                        == TransactionResponse.TransactionStatus.SUCCESSFUL;
                finishWithResult(success, result, animation);
            } else if (result.getError() != null) {
                finishWithResult(false, result, animation);
            }
        } else if (result.getPaymentResponse() != null) {
            finishWithResult(true, result, animation);
        }
    }

    @Override
    public void onCardRemoved(PaymentOption paymentOption, int position) {
        // Each wallet update below looks up the fragment tagged "5". It does nothing when that
        // screen is absent or is not a WalletViewFragment.
        Fragment walletViewFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
        if (walletViewFragment != null && walletViewFragment instanceof WalletViewFragment)
            ((WalletViewFragment) walletViewFragment).onCardRemoved(paymentOption, position);
    }

    @Override
    public void onCardAdded(PaymentOption paymentOption) {
        Fragment walletViewFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
        if (walletViewFragment != null && walletViewFragment instanceof WalletViewFragment)
            ((WalletViewFragment) walletViewFragment).onCardAdded(paymentOption);
    }

    @Override
    public void updateCashoutInfo(CashoutInfo cashoutInfo) {
        Fragment walletViewFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
        if (walletViewFragment != null && walletViewFragment instanceof WalletViewFragment)
            ((WalletViewFragment) walletViewFragment).onCashoutInfoUpdated(cashoutInfo);
    }

    @Override
    public void updateBalance(Amount amount) {
        Fragment walletViewFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
        if (walletViewFragment != null && walletViewFragment instanceof WalletViewFragment)
            ((WalletViewFragment) walletViewFragment).onBalanceChanged(amount);
    }

    @Override
    public void reloadWallet() {
        Fragment walletViewFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(5));
        if (walletViewFragment != null && walletViewFragment instanceof WalletViewFragment)
            ((WalletViewFragment) walletViewFragment).reload();
    }

    /**
     * A success resets paymentAmount to "0", so a later payWithOption in this activity would use
     * that amount. The title shows done or error.
     */
    private void finishWithResult(boolean success, ResultModel result, boolean animation) {
        if (success) {
            paymentAmount = "0";
            setTitleText(getString(R.string.text_all_done));

        } else {
            setTitleText(getString(R.string.text_error));

        }

        // deliverPendingResult always passes animation false, so with the override set, presenter
        // results finish the activity at once with the result already set. Otherwise the back
        // stack is cleared and ResultFragment replaces it as screen 2.
        if (overrideResultScreen && !animation) {
            finish();
        } else {
            clearBackStack();
            replaceFragment(ResultFragment.newInstance(result),
                    2);
        }

    }

    @Override
    public void payWithOption(PaymentOption paymentOption) {
        // The payer combines the stored email and mobile with the name and address from PPConfig.
        // The amount is the current paymentAmount string.
        CitrusUser user = new CitrusUser(getEmail(), getMobile(),
                PPConfig.getInstance().getFirstName(),
                PPConfig.getInstance().getLastName(),
                PPConfig.getInstance().getAddress());
        Amount amount = new Amount(paymentAmount);

        PaymentType.PGPayment payment = null;
        try {
            payment = new PaymentType.PGPayment(amount, CitrusFlowManager.billGenerator, paymentOption, user);
            // Clearing the flag before paying makes sure a result stored earlier is not delivered
            // on the next resume in place of this payment's outcome.
            resultPending = false;
            clientPresenter.payWithPg(payment);
        } catch (CitrusException e) {
            AppLogger.getInstance().logError("CitrusActivity$", "CitrusException" + e.getMessage());
        }
    }

    /**
     * Runs only with a pending flag and a stored model. The flag is cleared before anything else,
     * so a throw during handleResult cannot cause a second delivery. Errors are logged.
     */
    private void deliverPendingResult() {
        try {
            if (resultPending && resultModel != null) {

                resultPending = false;
                // A presenter transaction result is returned as the raw TransactionResponse extra.
                // An error result is returned as the ResultModel under ARG_RESULT, as in
                // deliverResult.
                if (transactionResponse != null) {
                    Intent data = new Intent();
                    data.putExtra(CitrusFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, transactionResponse);
                    hostActivity.setResult(Activity.RESULT_OK, data);
                } else {
                    Intent data = new Intent().putExtra(CitrusFlowManager.ARG_RESULT, resultModel);
                    setActivityResult(data);
                }
                handleResult(resultModel, false);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logDebug("Exception", e);
        }
    }

    @Override
    public void onCardOptionSelected(CardOption cardOption) {
        // Debit and credit cards both go to payWithOption. Any other CardOption subtype is
        // ignored.
        if (cardOption instanceof DebitCardOption) {
            AppLogger.getInstance().logDebug("CitrusActivity$" + " is Debit card", new Object[0]);
            payWithOption(cardOption);
        } else if (cardOption instanceof CreditCardOption) {
            AppLogger.getInstance().logDebug("CitrusActivity$" + " is Credit card", new Object[0]);
            payWithOption(cardOption);
        }

    }

    @Override
    public void showStatusMessage(int message) {
        // The message is a string resource id, shown in a non-cancelable progress dialog.
        showProgress(false, getString(message));
    }

    @Override
    public void dismissProgress() {
        hideProgress();
    }

    /**
     * Unlike showError, this only stores the response, even while resumed. It is delivered on the
     * next onResumeFragments.
     */
    @Override
    public void showTransaction(TransactionResponse transactionResponse) {
        resultPending = true;
        this.transactionResponse = transactionResponse;
        this.resultModel = new ResultModel(null, transactionResponse);
    }

    @Override
    public void showError(CitrusError citrusError) {
        // Delivered at once when resumed, otherwise held until onResumeFragments. An earlier
        // transaction response is dropped, so the caller gets this error.
        resultPending = true;
        this.transactionResponse = null;
        this.resultModel = new ResultModel(citrusError, null);
        if (resumed) {
            deliverPendingResult();
        }
    }

    @Override
    public void showOperationCanceled() {
        // After a 200 ms delay on the calling thread's looper, the progress is dismissed, a short
        // cancel message is shown and back is pressed. Nothing is scheduled once the activity is
        // finishing.
        if (!isFinishing()) {
            Looper looper = Looper.myLooper();
            Handler handler = new Handler(looper);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    MessageUtils.showShortMessage(CitrusUIActivity.this, getString(R.string.error_msg_operation_canceled),
                            false);
                    onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    public void showLoginError(CitrusError citrusError) {
        // nothing to do here
    }

    @Override
    public void startWalletView() {
        // Re-sets the stored contact and opens the wallet screen as number 5. This is the same
        // step the signed-in branch of startWalletFlow takes.
        setUserContact(userEmail, userMobile);
        replaceFragmentWithBackStack(WalletViewFragment.newInstance(), 5);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    @Override
    public void showNoInternetMessage() {
        // Skipped while finishing, so no message is attached to an activity on its way out.
        if (!isFinishing())
            MessageUtils.showMessage(this, getString(R.string.no_internet_connection), true);
    }


    /**
     * Single-button dialog with the header hidden. Tapping OK or cancelling the dialog both press
     * back after 400 ms, which gives the dialog time to close first.
     */
    private void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View contentView = View.inflate(this, R.layout.dialog_signle_button_layout, null);

        TextView header = (TextView) contentView.findViewById(R.id.single_btn_dialog_header);
        TextView messageText = (TextView) contentView.findViewById(R.id.single_btn_dialog_message);
        TextView okButton = (TextView) contentView.findViewById(R.id.single_btn_dialog_btn);

        header.setVisibility(View.GONE);
        messageText.setText(message);
        okButton.setText(getString(R.string.btn_ok));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Looper looper = Looper.myLooper();
                Handler handler = new Handler(looper);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 400);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                Looper looper = Looper.myLooper();
                Handler handler = new Handler(looper);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 400);
            }
        });

        // The transparent window background lets the rounded white background set on the content
        // view show as the dialog's shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(
                PaymentUtils.getResourceColor(this, R.color.citrus_white), contentView, this);
        dialog.setContentView(contentView);
        dialog.show();
    }
}
