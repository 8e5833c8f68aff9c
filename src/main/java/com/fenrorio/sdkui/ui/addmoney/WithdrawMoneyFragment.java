/*
 * Runs a wallet withdrawal screen. The user enters a bank account or reuses a saved one, confirms
 * the details in a dialog, can save the account, enters a four-digit OTP, and then the cashout is
 * submitted. The fragment makes no network calls itself: it hands each step to a WithdrawPresenter
 * and acts as its ResultView, so control passes back and forth between onClick, the presenter and
 * callbacks such as onAccountSaved, onOtpRequested, submitWithdrawal and onWithdrawSuccess. The
 * cashoutInfo field carries the account and amount through these steps and is replaced at several
 * points. With isChangeAccount set, the screen only edits and saves the account, with no amount,
 * OTP or cashout. An OTP that arrives as a local broadcast is typed into the boxes and confirmed
 * automatically.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.classes.CitrusUMResponse;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.PaymentResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.mvp.ResultView;
import com.fenrorio.sdkui.mvp.contract.WithdrawPresenter;
import com.fenrorio.sdkui.presenter.WithdrawPresenterImpl;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.OtpTextWatcher;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.CustomEditText;
import com.fenrorio.sdkui.ui.widgets.OtpEditText;

/**
 * Withdraws wallet balance to a bank account, or, with isChangeAccount, edits the saved account.
 * It is the ResultView for the presenter and also handles OTP entry and SMS autofill.
 */
public class WithdrawMoneyFragment extends Fragment implements View.OnClickListener,
        ResultView, OtpTextWatcher.OtpInputCallback, OtpEditText.DeletePress {

    /**
     * Account and amount in progress. It starts as the "cashout_info" argument, is rebuilt from
     * the form in onClick and replaced in showWithdrawConfirmation. It is what gets saved, passed
     * to the host and cashed out.
     */
    private CashoutInfo cashoutInfo;

    /**
     * Created at the end of onCreateView, so it stays null until the view exists.
     */
    private WithdrawPresenter presenter;
    /**
     * Host callbacks, set in onAttach and cleared in onDetach. The attachment checks before each
     * use keep calls from reaching a detached fragment.
     */
    private PaymentScreenCallbacks listener;

    // views
    private View rootView;
    TextView balanceLabel;
    /**
     * Raw balance string from the arguments. refreshBalance formats it for display, and
     * validateCashoutInfo receives it unformatted.
     */
    private String balanceText;

    RelativeLayout balanceLayout;
    LinearLayout detailsLayout;

    /**
     * The four OTP boxes belong to the OTP dialog, not to rootView. They stay null until
     * showOtpDialog binds them and are rebound each time that dialog is built.
     */
    OtpEditText otpBox1;
    OtpEditText otpBox2;
    OtpEditText otpBox3;
    OtpEditText otpBox4;
    private TextView otpErrorView;
    /**
     * Built on every resume and dropped on every pause, so it only listens while the fragment is
     * in the foreground.
     */
    private BroadcastReceiver otpReceiver;

    CustomDrawableTextView proceedButton;
    /**
     * Bound together with the OTP boxes; autoFillOtp clicks it to submit a filled code.
     */
    private TextView confirmOtpButton;
    private CustomEditText amountField;
    private CustomEditText accountNumberField;
    private CustomEditText accountHolderField;
    private CustomEditText ifscField;
    private AppCompatCheckBox saveAccountCheckBox;

    /**
     * True when the cashout info has an account number. onClick uses it to choose between the
     * stored account and the form, and showFieldError uses it to decide whether to move focus.
     */
    private boolean hasSavedAccount;
    private boolean isChangeAccount;
    /**
     * Time of the last accepted proceed click on the elapsedRealtime clock, used for a one-second
     * debounce.
     */
    private long lastClickTime = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment WithdrawMoneyFragment.
     */
    public static WithdrawMoneyFragment newInstance(CashoutInfo cashoutInfo, String balance, boolean isChangeAccount) {
        // The values go into the arguments Bundle, so a fragment re-created by the system gets
        // them back; onCreate reads the same three keys.
        WithdrawMoneyFragment fragment = new WithdrawMoneyFragment();
        Bundle args = new Bundle();
        args.putString("balance", balance);
        args.putParcelable("cashout_info", cashoutInfo);
        args.putBoolean("isChangeAccount", isChangeAccount);
        fragment.setArguments(args);
        return fragment;
    }

    public WithdrawMoneyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance. In that case
        // the mode flag stays false and cashoutInfo and balanceText stay null.
        if (getArguments() != null) {
            isChangeAccount = getArguments().getBoolean("isChangeAccount");
            balanceText = getArguments().getString("balance");
            cashoutInfo = getArguments().getParcelable("cashout_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // bindViews needs balanceText and isChangeAccount from onCreate, and updateAccountUi needs
        // the layouts bound here, so this order must hold.
        rootView = inflater.inflate(R.layout.fragment_withdraw_money, container, false);
        bindViews(rootView);

        ((CitrusUIActivity) getActivity()).setProcessing(false);

        // Replaces the raw balance that bindViews wrote with the formatted one.
        refreshBalance();
        setClickListeners();
        updateAccountUi();
        // Checks the permission on every view creation and only asks when it is not yet granted.
        requestReadSmsPermission();

        presenter = new WithdrawPresenterImpl(this, getActivity());
        return rootView;
    }

    /**
     * Fills the first box at once and the others at 120, 220 and 320 ms, then clicks confirm at
     * 450 ms, after the last digit is in place.
     */
    public void autoFillOtp(final String otp) {
        try {
            // Only a code of exactly four characters is filled; any other length leaves the boxes
            // untouched. For "4821", box 1 gets "4" now, box 2 "8" at 120 ms, box 3 "2" at 220 ms
            // and box 4 "1" at 320 ms.
            if (otp.length() == 4) {
                otpBox1.setText("" + otp.charAt(0));

                otpBox2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each delayed step checks again that the fragment is still attached,
                        // because the screen can go away while the post waits.
                        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
                            return;

                        otpBox2.setText("" + otp.charAt(1));
                    }
                }, 120);
                otpBox3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
                            return;

                        otpBox3.setText("" + otp.charAt(2));
                    }
                }, 220);
                otpBox4.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
                            return;

                        otpBox4.setText("" + otp.charAt(3));
                        // Moves the cursor after the last digit.
                        otpBox4.setSelection(otpBox4.getText().length());
                    }
                }, 320);

                confirmOtpButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
                            return;

                        // Takes the same click path as a manual confirm, so the completeness check
                        // and the token request are shared.
                        confirmOtpButton.performClick();
                    }
                }, 450);
            }
        } catch (Exception e) {
            // An exception raised while filling is logged under "OtpException" and does not reach
            // the broadcast receiver. One case is boxes left unbound because no OTP dialog has
            // been built yet.
            AppLogger.getInstance().logException("OtpException", e);
        }
    }

    private void requestReadSmsPermission() {
        // Runtime permission requests exist only from API 23; below that, READ_SMS is granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (getActivity().checkSelfPermission(Manifest.permission.READ_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 11 links this request to the check in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.READ_SMS}, 11);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Matches the request code and first grant result of the READ_SMS request made in
        // requestReadSmsPermission.
        if (requestCode == 11 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the receiver is never registered twice.
        unregisterOtpReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerOtpReceiver();
    }

    void registerOtpReceiver() {
        // unregisterOtpReceiver nulls the field, so a new receiver is built on each resume.
        if (otpReceiver == null) {
            createOtpReceiver();
        }

        // Listens for the in-process local broadcast with action "OTP_SMS_RECEIVED".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(otpReceiver, new IntentFilter("OTP_SMS_RECEIVED"));
    }

    void unregisterOtpReceiver() {
        if (otpReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(otpReceiver);
            // Nulling the field makes a second unregister do nothing and makes the next register
            // build a new receiver.
            otpReceiver = null;
        }
    }

    private void createOtpReceiver() {
        otpReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the code from the "OTP_VALUE" extra. A null or empty value is dropped
                // before autoFillOtp.
                String otp = intent.getExtras().getString("OTP_VALUE");
                AppLogger.getInstance().logDebug("Message otp:" + otp);
                if (!TextUtils.isEmpty(otp))
                    autoFillOtp(otp);
            }
        };
    }

    private void bindViews(View rootView) {
        balanceLayout = (RelativeLayout) rootView.findViewById(R.id.layout_withdraw_balance_amount);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.layout_withdraw_details);

        balanceLabel = (TextView) rootView.findViewById(R.id.label_citrus_balance);
        // Shows the unformatted balance for now; refreshBalance replaces it right after with the
        // formatted amount.
        balanceLabel.setText(String.format(getString(R.string.label_withdraw_balance), balanceText));
        proceedButton = (CustomDrawableTextView) rootView.findViewById(R.id.btn_proceed_withdraw_money);

        amountField = (CustomEditText) rootView.findViewById(R.id.edt_withdraw_amount);
        accountHolderField = (CustomEditText) rootView.findViewById(R.id.edt_withdraw_acct_holder_name);
        accountNumberField = (CustomEditText) rootView.findViewById(R.id.edt_withdraw_acct_number);
        ifscField = (CustomEditText) rootView.findViewById(R.id.edt_withdraw_ifsc_code);
        // Turns IFSC input to upper case as it is typed.
        ifscField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        saveAccountCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_save_account);
        final LinearLayout checkboxLayout = (LinearLayout) rootView.findViewById(R.id.checkbox_save_account_layout);
        // ColorStateList uses the first state set that matches, so the disabled entry (negated
        // state_enabled) must come before the enabled one. The colors array is matched to the
        // state sets by index.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
        };

        // An enabled checkbox is tinted with the host's primary color and a disabled one is black.
        int primaryColor = ((CitrusUIActivity) getActivity()).getPrimaryColor();

        int[] colors = new int[]{
                Color.BLACK, // disabled
                primaryColor,
        };
        final ColorStateList colorList = new ColorStateList(states, colors);
        saveAccountCheckBox.setSupportButtonTintList(colorList);
        // In account-edit mode, confirming always saves the account, so the save checkbox is
        // hidden and the button shows the save label.
        if(isChangeAccount) {
            checkboxLayout.setVisibility(View.GONE);
            proceedButton.setText(getString(R.string.btn_save));
        }
    }

    private void setClickListeners() {
        proceedButton.setOnClickListener(this);
    }

    /**
     * Chooses the visible sections from three cases: no cashout info, info with an empty account
     * number, and a saved account number, which then splits on isChangeAccount. It also sets
     * hasSavedAccount, which onClick and showFieldError read later.
     */
    public void updateAccountUi() {
        if(cashoutInfo != null) {
            if(TextUtils.isEmpty(cashoutInfo.getAccountNo())) {
                balanceLayout.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                hasSavedAccount = false;
            }
            else {
                hasSavedAccount = true;
                if(isChangeAccount) {
                    // Editing a saved account hides the balance and shows the form filled with the
                    // stored details.
                    balanceLayout.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);
                    fillSavedAccount();
                } else {
                    // Withdrawing to a saved account needs only the amount, so the account form is
                    // hidden.
                    balanceLayout.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                }
            }
        }
        else {
            // With no cashout info, the balance layout keeps its layout-file visibility and only
            // the form is forced visible.
            hasSavedAccount = false;
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only in edit mode with a saved account, where cashoutInfo is non-null.
     */
    private void fillSavedAccount() {
        accountHolderField.setText(cashoutInfo.getAccountHolderName());
        accountNumberField.setText(cashoutInfo.getAccountNo());
        ifscField.setText(cashoutInfo.getIfscCode());
    }

    /**
     * Presenter callback after the account is saved. In edit mode, the saved info goes back to the
     * host and a success dialog ends the flow. In withdraw mode, saving was a side step, and the
     * flow goes on to sending an OTP to the user's mobile.
     */
    @Override
    public void onAccountSaved() {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        if(isChangeAccount) {
            dismissProgress();
            listener.updateCashoutInfo(cashoutInfo);
            showAccountUpdatedDialog();
        }
        else {
            showProgressMessage(R.string.progress_msg_sending_otp);
            presenter.sendOtp(((BaseActivity) getActivity()).getMobile());
        }
    }

    private void showAccountUpdatedDialog() {

        // OK and cancel both leave the screen 400 ms later. dismiss does not fire the cancel
        // listener, so only one back navigation happens.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView header = (TextView) dialogView.findViewById(R.id.single_btn_dialog_header);
        TextView message = (TextView) dialogView.findViewById(R.id.single_btn_dialog_message);
        TextView ok = (TextView) dialogView.findViewById(R.id.single_btn_dialog_btn);

        header.setText(getString(R.string.label_auto_load_update_success_header));
        message.setText(getString(R.string.withdraw_account_update));
        ok.setText(getString(R.string.btn_back_to_wallet));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The back navigation is posted on the current looper, 400 ms after the cancel.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        // The transparent window background lets the background from setRoundedBackground show
        // instead of the default window frame. Each dialog in this fragment uses the same setup.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        dialog.setContentView(dialogView);

        dialog.show();
    }

    @Override
    public void showSaveError(CitrusError error) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        MessageUtils.showMessage(getActivity(), error.getMessage(), true);
    }

    /**
     * fieldId codes are 1 for holder name, 2 for account number, 3 for IFSC and 4 for amount. Any
     * other code shows the message without moving focus.
     */
    @Override
    public void showFieldError(int messageId, int fieldId) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        Snackbar.make(rootView, getString(messageId), Snackbar.LENGTH_LONG).show();

        // With a saved account, the message still shows but no field gets focus.
        if(hasSavedAccount)
            return;

        switch(fieldId) {
            case 1:
                accountHolderField.requestFocus();
                break;

            case 2:
                accountNumberField.requestFocus();
                break;

            case 3:
                ifscField.requestFocus();
                break;

            case 4:
                amountField.requestFocus();
                break;
        }
    }

    public void refreshBalance() {
        // Formats balanceText through PaymentUtils for display only; the raw string is kept for
        // validation.
        String balance = PaymentUtils.formatAmountString(balanceText);
        balanceLabel.setText(String.format(getString(R.string.label_withdraw_balance), balance));
        AppLogger.getInstance().logDebug("WithDrawMoneyFragment", balance);
    }

    @Override
    public void showNoInternetMessage() {
        if(getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
    }

    /**
     * Presenter callback that carries the info to confirm and opens the confirmation dialog, which
     * continues the flow.
     */
    @Override
    public void showWithdrawConfirmation(CashoutInfo cashoutInfo) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        // Replaces the info built from the form with the presenter's copy. The confirm dialog's
        // button later reads this field.
        this.cashoutInfo = cashoutInfo;
        showWithdrawConfirmDialog(cashoutInfo);
    }

    @Override
    public void onWithdrawSuccess(PaymentResponse paymentResponse) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        // The account was saved before the OTP step only when this box was checked, so only then
        // is the host given the new cashout info.
        if(saveAccountCheckBox.isChecked())
            listener.updateCashoutInfo(cashoutInfo);

        // The host balance is updated from the response before the success dialog opens.
        listener.updateBalance(paymentResponse.getBalanceAmount());
        showWithdrawSuccessDialog(paymentResponse);
    }

    @Override
    public void onWithdrawError(CitrusError error) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        Snackbar.make(rootView, error.getMessage(), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Presenter callback after an OTP has been sent; the response is not used.
     */
    @Override
    public void onOtpRequested(CitrusUMResponse response) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        showOtpDialog();
    }

    private void showOtpDialog() {
        // Each call builds a new dialog and rebinds the OTP boxes, confirm button and error view,
        // replacing any earlier references.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_enter_otp, null);
        bindOtpBoxes(dialogView);

        confirmOtpButton = (TextView) dialogView.findViewById(R.id.btn_confirm_otp);
        otpErrorView = (TextView) dialogView.findViewById(R.id.otp_error);
        confirmOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incomplete input shows an error and keeps the dialog open; onInputChanged hides
                // the error on the next edit.
                if (isOtpComplete())
                {
                    dialog.dismiss();
                    // The token request runs 400 ms after the dialog closes and is skipped if the
                    // fragment has detached in the meantime.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() == null || !isAdded() || getActivity().isFinishing())
                                return;

                            CitrusClient client = CitrusClient.getInstance(getActivity());
                            // Sends the sign-in id and secret from the shared CitrusClient, grant
                            // type "onetimepass", the user's mobile and the entered code.
                            presenter.requestAccessToken(client.getSigninId(), client.getSigninSecret(),
                                    "onetimepass", ((BaseActivity)getActivity()).getMobile(), getEnteredOtp());
                        }
                    }, 400);
                }
                else
                {
                    otpErrorView.setVisibility(View.VISIBLE);
                    otpErrorView.setText(getActivity().getString(R.string.err_enter_valid_otp));
                }
            }
        });


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        dialog.setContentView(dialogView);

        dialog.show();


        // Shows the keyboard after a delay and focuses the first box, so input starts there.
        PaymentUtils.showKeyboardDelayed(getActivity(), otpBox1);
       otpBox1.setFocusableInTouchMode(true);
        otpBox1.setFocusable(true);
        otpBox1.requestFocus();


    }

    /**
     * Joins the boxes in order, so "4", "8", "2", "1" gives "4821"; trim drops any spaces around a
     * character.
     */
    private String getEnteredOtp()
    {
        return otpBox1.getText().toString().trim()+otpBox2.getText().toString().trim()
                +otpBox3.getText().toString().trim()+otpBox4.getText().toString().trim();
    }

    /**
     * True only when all four boxes are non-empty. It checks that something was entered, not that
     * the characters are digits.
     */
    private boolean isOtpComplete()
    {
        if(TextUtils.isEmpty(otpBox1.getText()))
            return false;

        if(TextUtils.isEmpty(otpBox2.getText()))
            return false;

        if(TextUtils.isEmpty(otpBox3.getText()))
            return false;

        if(TextUtils.isEmpty(otpBox4.getText()))
            return false;

        return true;
    }

    @Override
    public void showOtpError(CitrusError error) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        MessageUtils.showMessage(getActivity(), error.getMessage(), true);
    }

    /**
     * ResultView callback that shows a progress message and starts the cashout of the current
     * cashoutInfo.
     */
    @Override
    public void submitWithdrawal() {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        showProgressMessage(R.string.progress_msg_withdraw_money);
        presenter.cashout(cashoutInfo);
    }

    @Override
    public void showWithdrawError(CitrusError error) {
        if(getActivity() == null || !isAdded() || getActivity().isFinishing())
            return;

        MessageUtils.showMessage(getActivity(), error.getMessage(), true);
    }

    /**
     * Has the same effect as showStatusMessage: both show the host's progress with the given
     * string.
     */
    public void showProgressMessage(int msgId) {
        if(getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        listener.showProgress(false, getString(msgId));
    }

    @Override
    public void showStatusMessage(int msgId) {
        if(getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        listener.showProgress(false, getString(msgId));
    }

    @Override
    public void dismissProgress() {
        if(getActivity() == null || getActivity().isFinishing() || !isAdded())
            return;

        listener.hideProgress();
    }

    /**
     * Throws a ClassCastException that names the host when it does not implement
     * PaymentScreenCallbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PaymentScreenCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach drops the reference to the host, and the attachment
        // checks keep later callbacks from using it.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_proceed_withdraw_money) {
            // Ignores a second click within 1000 ms. After a click at 4500 ms, a click at 5000 ms
            // returns here and one at 5600 ms goes through. elapsedRealtime is not affected by
            // wall-clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

            lastClickTime = SystemClock.elapsedRealtime();

            if(((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                // The keyboard is hidden first, and the form is read only after the 200 ms delay.
                PaymentUtils.hideKeyboard(getActivity());
                if(isChangeAccount) {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Edit mode skips presenter validation, uses an empty Amount and goes
                            // straight to the confirmation dialog.
                            cashoutInfo = new CashoutInfo(new Amount(""),
                                    accountNumberField.getText().toString().trim(), accountHolderField.getText().toString().trim(),
                                    ifscField.getText().toString().trim());
                            showWithdrawConfirmDialog(cashoutInfo);
                        }
                    }, 200);
                } else {
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With a saved account, only the amount comes from the form,
                            // untrimmed, and the account details come from the stored info.
                            // Otherwise every value comes from the trimmed form fields.
                            if(hasSavedAccount)
                                cashoutInfo = new CashoutInfo(new Amount(amountField.getText().toString()),
                                        cashoutInfo.getAccountNo(), cashoutInfo.getAccountHolderName(), cashoutInfo.getIfscCode());
                            else
                                cashoutInfo = new CashoutInfo(new Amount(amountField.getText().toString().trim()),
                                        accountNumberField.getText().toString().trim(),
                                        accountHolderField.getText().toString().trim(),
                                        ifscField.getText().toString().trim());

                            // The presenter checks the info against the raw balance string and
                            // reports back through this fragment's ResultView methods.
                            presenter.validateCashoutInfo(cashoutInfo, balanceText);
                        }
                    }, 200);
                }
            }
        } else {
            showNoInternetMessage();
        }
    }

    /**
     * Shows the account details and amount for a final check. Confirming branches on mode: edit
     * mode saves; withdraw mode saves first when the checkbox is checked and otherwise sends the
     * OTP directly.
     */
    private void showWithdrawConfirmDialog(final CashoutInfo cashoutInfo) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getActivity(), R.layout.dialog_withdraw_confirm_details, null);
        AppCompatTextView withdrawButton = (AppCompatTextView) view.findViewById(R.id.btn_confirm_withdraw);
        AppCompatTextView cancelButton = (AppCompatTextView) view.findViewById(R.id.btn_cancel_withdraw);
        AppCompatTextView amountText = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_amount);
        AppCompatTextView ifscCodeText = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_ifsc_code);
        AppCompatTextView accountNoText = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_account_no);
        AppCompatTextView nameText = (AppCompatTextView) view.findViewById(R.id.tv_withdraw_name);

        LinearLayout amountLayout = (LinearLayout) view.findViewById(R.id.withdraw_details_amount_layout);
        // Edit-mode info has an empty amount, so the amount row is hidden.
        if(isChangeAccount)
            amountLayout.setVisibility(View.GONE);

        accountNoText.setText(cashoutInfo.getAccountNo());
        ifscCodeText.setText(cashoutInfo.getIfscCode());
        nameText.setText(cashoutInfo.getAccountHolderName());
        amountText.setText(cashoutInfo.getAmount().getValue());

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // This runnable reads the field, not the parameter. Both callers set the field to
                // the same object before opening the dialog.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isChangeAccount)
                            presenter.saveCashoutInfo(WithdrawMoneyFragment.this.cashoutInfo);
                        else {
                            // A checked box saves the account first, and onAccountSaved then sends
                            // the OTP, so both branches reach the OTP step.
                            if (saveAccountCheckBox.isChecked())
                                presenter.saveCashoutInfo(WithdrawMoneyFragment.this.cashoutInfo);
                            else {
                                showStatusMessage(R.string.progress_msg_sending_otp);
                                presenter.sendOtp(((BaseActivity) getActivity()).getMobile());
                            }
                        }
                    }
                }, 300);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), view, getActivity());
        dialog.setContentView(view);

        dialog.show();
    }

    /**
     * Shows the transaction amount and id from the response; OK or cancel leaves the screen 400 ms
     * later.
     */
    private void showWithdrawSuccessDialog(final PaymentResponse paymentResponse) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = View.inflate(getActivity(), R.layout.dialog_withdraw_success, null);
        AppCompatTextView ok = (AppCompatTextView) dialogView.findViewById(R.id.btn_ok_withdraw_success);
        AppCompatTextView message = (AppCompatTextView) dialogView.findViewById(R.id.msg_withdraw_success);
        ImageView successIcon = (ImageView) dialogView.findViewById(R.id.img_success_icon);

        successIcon.setColorFilter(PaymentUtils.getPrimaryColor(getActivity()));
        message.setText(String.format(getActivity().getString(R.string.message_withdraw_success),
                paymentResponse.getTransactionAmount().getValue(), paymentResponse.getTransactionId()));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
        dialog.setContentView(dialogView);

        dialog.show();
    }

    /**
     * Each box gets its own OtpTextWatcher and delete-press listener, and both use this fragment
     * as the callback, including onInputChanged.
     */
    void bindOtpBoxes(View rootView)
    {
        otpBox1 = (OtpEditText) rootView.findViewById(R.id.otpEdit_box1);
        otpBox2 = (OtpEditText) rootView.findViewById(R.id.otpEdit_box2);
        otpBox3 = (OtpEditText) rootView.findViewById(R.id.otpEdit_box3);
        otpBox4 = (OtpEditText) rootView.findViewById(R.id.otpEdit_box4);

        otpBox1.addTextChangedListener(new OtpTextWatcher(otpBox1, getActivity(), 4, this));
        otpBox2.addTextChangedListener(new OtpTextWatcher(otpBox2, getActivity(), 4, this));
        otpBox3.addTextChangedListener(new OtpTextWatcher(otpBox3, getActivity(), 4, this));
        otpBox4.addTextChangedListener(new OtpTextWatcher(otpBox4, getActivity(), 4, this));

        otpBox1.setDeletePressListener(this);
        otpBox2.setDeletePressListener(this);
        otpBox3.setDeletePressListener(this);
        otpBox4.setDeletePressListener(this);
    }

    /**
     * Called when delete is pressed in a box that is already empty. s names the box: for "2" to
     * "4", focus moves to the previous box with the cursor at its end, and box "1" has no previous
     * box. The focus change is wrapped in setProcessing(true) and setProcessing(false).
     */
    @Override
    public void onEmptyDeletePress(String s) {
        switch(s)
        {
            case "1" :
                break;

            case "2" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox1.requestFocus();
                otpBox1.setSelection(otpBox1.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);

                break;

            case "3" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox2.requestFocus();
                otpBox2.setSelection(otpBox2.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);
                break;

            case "4" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox3.requestFocus();
                otpBox3.setSelection(otpBox3.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);
                break;
        }
    }

    /**
     * Delete in a box that still holds text moves focus back in the same way. Unlike
     * onEmptyDeletePress, it leaves setProcessing at true.
     */
    @Override
    public void onNonEmptyDeletePress(String s) {
        switch(s)
        {
            case "1" :
                break;

            case "2" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox1.requestFocus();
                otpBox1.setSelection(otpBox1.getText().length());
                break;

            case "3" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox2.requestFocus();
                otpBox2.setSelection(otpBox2.getText().length());
                break;

            case "4" :
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox3.requestFocus();
                otpBox3.setSelection(otpBox3.getText().length());
                break;
        }
    }

    @Override
    public void onInputChanged() {
        // INVISIBLE rather than GONE keeps the error's space, so the dialog layout does not shift
        // when it hides.
        if(otpErrorView != null && otpErrorView.getVisibility() == View.VISIBLE)
            otpErrorView.setVisibility(View.INVISIBLE);
    }
}
