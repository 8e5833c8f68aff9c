/*
 * Collects the CVV for a saved card and starts either a card payment or an auto-load setup or
 * update through CvvPaymentPresenter. A static factory packs the mode into the arguments, onCreate
 * unpacks them into fields, and onCreateView creates the presenter, binds the views and builds
 * three or four CVV boxes from the card scheme. The pay button hands the CVV and mode flags to the
 * presenter, which reports back through the WalletView methods below. Those methods mostly store a
 * result and a flag, and onResume, or the auto-load callbacks when the fragment is already
 * resumed, turns them into a host callback or a dialog that pops the back stack. The host must
 * implement PaymentScreenCallbacks, since onAttach rejects any other context.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.AssetsHelper;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.presenter.payment.CvvPaymentPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.OtpTextWatcher;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;
import com.fenrorio.sdkui.ui.utils.WalletSettings;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.OtpEditText;
import com.fenrorio.sdkui.mvp.WalletView;

/**
 * Shows a saved card and collects its CVV in three or four single-digit boxes, then hands the
 * payment to CvvPaymentPresenter. Results that arrive through the WalletView callbacks are
 * stored in the *Result fields with a *Pending flag, and onResume passes them to the host
 * activity.
 */
public class CvvEntryFragment extends Fragment implements WalletView,
        OtpTextWatcher.OtpInputCallback,
        OtpEditText.DeletePress {

    /**
     * Prefix for the debug messages logged by the load-money and split-payment callbacks.
     */
    private static String logTag = "GetCvvFragment";

    TextView cardNumberText, cardExpiryText;
    ImageView cardTypeImage, deleteCardButton;
    LinearLayout autoLoadSwitchLayout;
    String loadButtonText;
    OtpEditText otpBox1, otpBox2, otpBox3, otpBox4;
    Amount loadAmount, autoLoadAmount, autoLoadThreshold;
    private ImageView bankLogo;
    /**
     * Starts at 3; setupOtpBoxes overwrites it with 4 for AMEX cards and 3 for all other schemes,
     * and getCvv reads it to decide how many boxes to join.
     */
    private int cvvLength = 3;
    /**
     * Each result pairs with the same-named pending flag below; onResume reads them by transaction
     * type, addMoneyPayResult only for "trans_add_money_n_pay".
     */
    private ResultModel addMoneyPayResult, splitPaymentResult, addMoneyResult;
    private PaymentScreenCallbacks callback;
    private TextView tempCardName;
    private CustomDrawableTextView payButton;
    private LinearLayout cvvBoxesLayout;
    private TextView otpErrorText;
    private PaymentOption paymentOption;

    /**
     * Set to true together with their result by the WalletView callbacks and cleared by onResume
     * when that result is passed to the host.
     */
    private boolean addMoneyPayPending, splitPaymentPending, addMoneyPending;
    /**
     * All but autoLoadReady come from the arguments; autoLoadReady is set by the auto-load
     * callbacks once an outcome is known and gates handleAutoLoadResult.
     */
    private boolean autoLoad, autoLoadUpdate, deactivateAutoLoadFirst, useWallet, splitPay, pgPayment, autoLoadReady;
    /**
     * The outcome flags pick the dialog in handleAutoLoadResult; paused and resumed mirror the
     * lifecycle so the auto-load callbacks can tell whether to show the dialog at once or leave it
     * for onResume.
     */
    private boolean autoLoadSucceeded, autoLoadFailed, paused, resumed;
    private String transactionType;
    /**
     * Elapsed-realtime of the last accepted pay tap, used by the one-second debounce in
     * setupPayButton.
     */
    private long lastClickTime = 0;

    private CvvPaymentPresenter presenter;

    /**
     * Builds the auto-load mode: arg_isautoload is true and no transaction type, use-wallet,
     * split-pay or PG flag is stored, so onCreate reads those booleans as false and
     * transactionType as null, which sends onResume down the auto-load branch.
     */
    public static CvvEntryFragment newAutoLoadInstance(PaymentOption paymentOption,
                                                       Amount autoLoadAmount,
                                                       Amount thresholdAmount,
                                                       Amount loadAmount,
                                                       boolean deactivateAutoLoadFirst,
                                                       boolean autoLoadUpdate,
                                                       String loadButtonString) {
        CvvEntryFragment fragment = new CvvEntryFragment();
        Bundle args = new Bundle();
        args.putParcelable("payment_option", paymentOption);
        args.putParcelable("autoload_amount", autoLoadAmount);
        args.putParcelable("autoload_threshold_amount", thresholdAmount);
        args.putBoolean("deactivate_autoload_first", deactivateAutoLoadFirst);
        args.putBoolean("autoload_update", autoLoadUpdate);
        args.putString("loadbtn_string", loadButtonString);
        args.putParcelable("load_amount", loadAmount);
        args.putBoolean("arg_isautoload", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the card-payment mode: arg_isautoload is false, so onCreate skips the auto-load keys
     * and those amounts stay null. txnType decides which stored result onResume passes to the
     * host; a type outside the three cases there delivers nothing.
     */
    public static CvvEntryFragment newCardInstance(PaymentOption paymentOption, Amount loadAmount, String loadButtonString, boolean useWallet,
                                                   boolean splitPay, boolean pgPayment, String txnType) {
        CvvEntryFragment fragment = new CvvEntryFragment();
        Bundle args = new Bundle();
        args.putParcelable("payment_option", paymentOption);
        args.putParcelable("load_amount", loadAmount);
        args.putString("loadbtn_string", loadButtonString);
        args.putBoolean("arg_isautoload", false);
        args.putBoolean("arg_isusewallet", useWallet);
        args.putBoolean("arg_isSplitPay", splitPay);
        args.putBoolean("arg_isPgPayment", pgPayment);
        args.putString("arg_txn_type", txnType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: all flags false and both the payment
        // option and amounts null.
        if (getArguments() != null) {
            Bundle args = getArguments();
            paymentOption = args.getParcelable("payment_option");
            loadButtonText = args.getString("loadbtn_string");
            loadAmount = args.getParcelable("load_amount");
            autoLoad = args.getBoolean("arg_isautoload");
            useWallet = args.getBoolean("arg_isusewallet");
            splitPay = args.getBoolean("arg_isSplitPay");
            pgPayment = args.getBoolean("arg_isPgPayment");
            transactionType = args.getString("arg_txn_type");

            // The auto-load keys are only read in auto-load mode, so in card mode autoLoadAmount
            // and autoLoadThreshold stay null.
            if (autoLoad) {
                autoLoadAmount = args.getParcelable("autoload_amount");
                autoLoadAmount = args.getParcelable("autoload_amount");
                autoLoadThreshold = args.getParcelable("autoload_threshold_amount");
                deactivateAutoLoadFirst = args.getBoolean("deactivate_autoload_first");
                autoLoadUpdate = args.getBoolean("autoload_update");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_get_cvv_fragment_new, container, false);
        // The presenter gets this fragment as its view, so its outcomes come back through the
        // WalletView methods below. bindViews must run before setupPayButton and bindCard because
        // both use the view fields it assigns.
        presenter = new CvvPaymentPresenter(this, getActivity());
        ((CitrusUIActivity) getActivity()).setProcessing(false);
        bindViews(view);
        setupPayButton();
        bindCard(paymentOption);

        return view;
    }

    /**
     * Debounce example: a tap at 5000 ms is accepted and stored; a tap at 5600 ms is 600 ms later
     * and ignored without updating lastClickTime; a tap at 6200 ms is 1200 ms after 5000 and is
     * accepted.
     */
    private void setupPayButton() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // quick double tap prevention
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }else{
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                // check for network connectivity and trigger pay operation
                // if network is available
                if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                    // The CVV is read from the boxes at tap time and no length check happens here;
                    // the mode flags from the arguments tell the presenter which flow to run, and
                    // its results arrive later through the WalletView callbacks.
                    presenter.processPayment(paymentOption,
                            getCvv(),
                            autoLoadUpdate,
                            autoLoad,
                            pgPayment,
                            splitPay,
                            deactivateAutoLoadFirst,
                            useWallet,
                            loadAmount);
                } else {
                    // With no network the presenter is not called, so no result or pending flag is
                    // set.
                    showNoInternetMessage();
                }
            }
        });
    }

    /**
     * Shown after a successful auto-load update or deactivate-first run. Cancelling and pressing
     * the button both post popFragment("10") 400 ms later on the calling thread's looper.
     */
    private void showAutoLoadUpdateSuccessDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView headerText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_header);
        TextView messageText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_message);
        TextView btn = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_btn);

        headerText.setText(getString(R.string.label_auto_load_update_success_header));
        messageText.setText(getString(R.string.label_auto_load_update_success_desc));
        btn.setText(getString(R.string.btn_back_to_wallet));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // callback is read when the runnable runs, so it relies on the fragment
                        // still being attached at that moment.
                        callback.popFragment(String.valueOf(10));
                    }
                }, 400);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.popFragment(String.valueOf(10));
                    }
                }, 400);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogLayout, getActivity());
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by onAutoLoadSubscribed and onAutoLoadError to defer their dialog while the
        // fragment is not in the foreground.
        paused = true;
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        paused = false;
        if (isAdded()) {
            if (otpBox1 != null) {
                // Focuses the first CVV box with the keyboard only while the fragment is added and
                // its views have been bound.
                PaymentUtils.showKeyboardDelayed(getActivity(), otpBox1);
            }
        }
        // Results stored by the add-money and split payment callbacks are passed to the host here.
        // Each pending flag is cleared before the callback, so a result is delivered once. A flag
        // whose result is still null stays set for the next resume.
        if (transactionType != null) {
            // For "trans_add_money_n_pay" the combined result wins when it is both pending and
            // non-null; otherwise the plain add-money result is tried, so a load that succeeded or
            // failed before the pay step is still reported.
            switch (transactionType) {
                case "trans_quick_pay":
                    if (splitPaymentPending) {
                        if (splitPaymentResult != null) {
                            splitPaymentPending = false;
                            callback.deliverResult(splitPaymentResult, true, false);
                        }
                    }
                    break;
                case "trans_add_money":
                    if (addMoneyPending) {
                        if (addMoneyResult != null) {
                            addMoneyPending = false;
                            callback.deliverResult(addMoneyResult, true, true);
                        }
                    }
                    break;
                case "trans_add_money_n_pay":
                    if (addMoneyPayPending && addMoneyPayResult != null) {
                        addMoneyPayPending = false;
                        callback.deliverResult(addMoneyPayResult, true, true);
                    } else  if (addMoneyPending) {
                        if (addMoneyResult != null) {
                            addMoneyPending = false;
                            callback.deliverResult(addMoneyResult, true, true);
                        }
                    }
                    break;
            }
        } else if (autoLoad) {
            // Only the auto-load factory leaves transactionType null, so this branch replays an
            // auto-load outcome that arrived while the fragment was paused.
            handleAutoLoadResult();
        }
    }

    /**
     * Does nothing until a callback has set autoLoadReady. Success is checked before failure; an
     * update or a deactivate-first run both get the update-success dialog, and a plain setup gets
     * the setup-success dialog. The failure path chooses its error strings the same way.
     */
    private void handleAutoLoadResult() {
        if (autoLoadReady) {
            if (autoLoadSucceeded) {
                if (autoLoadUpdate) {
                    showAutoLoadUpdateSuccessDialog();
                } else if (deactivateAutoLoadFirst) {
                    showAutoLoadUpdateSuccessDialog();
                } else {
                    showAutoLoadSuccessDialog();
                }
                autoLoadSucceeded = false;
                autoLoadFailed = false;
            } else if (autoLoadFailed) {
                if (autoLoadUpdate) {
                    showErrorDialog(R.string.auto_load_update_failed, R.string.err_autoload_update_fail);
                } else if (deactivateAutoLoadFirst) {
                    showErrorDialog(R.string.auto_load_update_failed, R.string.err_autoload_update_fail);
                } else {
                    showErrorDialog(R.string.auto_load_setup_failed, R.string.err_autoload_fail);
                }
            }
        }
    }

    /**
     * title and message are string resource ids. Both the cancel and button paths pop with "10"
     * for a deactivate-first or update run and "9" for a plain setup, 400 ms after the dialog
     * closes.
     */
    private void showErrorDialog(int title, int message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView headerText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_header);
        TextView messageText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_message);
        TextView btn = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_btn);

        headerText.setText(getString(title));
        messageText.setText(getString(message));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deactivateAutoLoadFirst) {
                            callback.popFragment(String.valueOf(10));
                        } else if (autoLoadUpdate) {
                            callback.popFragment(String.valueOf(10));
                        } else {
                            callback.popFragment(String.valueOf(9));
                        }
                    }
                }, 400);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deactivateAutoLoadFirst) {
                            callback.popFragment(String.valueOf(10));
                        } else if (autoLoadUpdate) {
                            callback.popFragment(String.valueOf(10));
                        } else {
                            callback.popFragment(String.valueOf(9));
                        }
                    }
                }, 400);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogLayout, getActivity());
        dialog.setContentView(dialogLayout);
        dialog.show();

    }

    /**
     * The message is formatted with the amount held by WalletSettings, not the autoLoadAmount
     * argument, and the header keeps the layout's own text. It pops with "10" when
     * deactivateAutoLoadFirst is set and "9" otherwise.
     */
    private void showAutoLoadSuccessDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogLayout = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView headerText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_header);
        TextView messageText = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_message);
        TextView btn = (TextView) dialogLayout.findViewById(R.id.single_btn_dialog_btn);

        // String.format fills the placeholder in the localized description with the stored
        // auto-load amount.
        messageText.setText(String.format(getString(R.string.label_auto_load_success_desc), WalletSettings.getInstance().getAutoLoadAmount()));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deactivateAutoLoadFirst) {
                            callback.popFragment(String.valueOf(10));
                        } else {
                            callback.popFragment(String.valueOf(9));
                        }
                    }
                }, 400);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (deactivateAutoLoadFirst) {
                            callback.popFragment(String.valueOf(10));
                        } else {
                            callback.popFragment(String.valueOf(9));
                        }
                    }
                }, 400);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogLayout, getActivity());
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    /**
     * Casts the payment option to CardOption, so this fragment needs a card option. The card and
     * bank images load through AssetDownloadManager callbacks, while the number, name and expiry
     * are set directly.
     */
    private void bindCard(PaymentOption paymentOption) {
        CardOption cardOption = (CardOption) paymentOption;
        autoLoadSwitchLayout.setVisibility(View.GONE);
        deleteCardButton.setVisibility(View.GONE);

        cardNumberText.setText(cardOption.getCardNumber());
        cardNumberText.setText(PaymentUtils.formatCardNumber(cardOption.getCardNumber()));

        tempCardName.setText(PaymentUtils.getCardName(cardOption, getActivity()));

        // The scheme's icon name is upper-cased before the asset lookup. Both the received and
        // failed callbacks show the bitmap they are given.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(cardOption.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // Skips the update once the fragment is detached or its activity is finishing,
                // since the image view would then belong to a discarded screen.
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setImageDrawable(bitmapDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setImageDrawable(bitmapDrawable);
                }
            }
        });

        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {

                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    bankLogo.setImageDrawable(bitmapDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    bankLogo.setImageDrawable(bitmapDrawable);
                }
            }
        });
        cardExpiryText.setText(cardOption.getCardExpiry());

        // AMEX cards get four CVV boxes and every other scheme gets three.
        setupOtpBoxes(cvvBoxesLayout, (cardOption.getCardScheme() == CardOption.CardScheme.AMEX) ? 4 : 3);

    }

    /**
     * Finds the card widgets, then inflates the CVV boxes from their own layout and appends them
     * to cvvContainer at full width and wrapped height. The inflated layout is kept in
     * cvvBoxesLayout for setupOtpBoxes.
     */
    private void bindViews(View view) {

        payButton = (CustomDrawableTextView) view.findViewById(R.id.payButton);
        LinearLayout cvvContainer = (LinearLayout) view.findViewById(R.id.cvvContainer);
        cardNumberText = (TextView) view.findViewById(R.id.card_cardNumber);
        tempCardName = (TextView) view.findViewById(R.id.temp_card_name);
        cardExpiryText = (TextView) view.findViewById(R.id.card_cardExpiry);
        cardTypeImage = (ImageView) view.findViewById(R.id.card_cardType_image);
        deleteCardButton = (ImageView) view.findViewById(R.id.img_delete_Card);
        bankLogo = (ImageView) view.findViewById(R.id.bank_logo);
        autoLoadSwitchLayout = (LinearLayout) view.findViewById(R.id.autoLoadSwitch_card_layout);
        otpErrorText = (TextView) view.findViewById(R.id.otp_error);

        cvvBoxesLayout = (LinearLayout) View.inflate(getActivity(), R.layout.cvv_boxes_layout, null);
        cvvBoxesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cvvContainer.addView(cvvBoxesLayout);

    }

    /**
     * Each active box gets an OtpTextWatcher that knows the total length and reports to this
     * fragment, plus this fragment as its delete-press listener. With length 3 the fourth box is
     * hidden and gets no listeners, and the third box gets the Done IME action, so it is the last
     * field the keyboard offers.
     */
    private void setupOtpBoxes(LinearLayout cvvBoxesLayout, int length) {
        cvvLength = length;
        otpBox1 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box1);
        otpBox2 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box2);
        otpBox3 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box3);
        otpBox4 = (OtpEditText) cvvBoxesLayout.findViewById(R.id.otpEdit_box4);

        otpBox1.addTextChangedListener(new OtpTextWatcher(otpBox1, getActivity(), length, this));
        otpBox2.addTextChangedListener(new OtpTextWatcher(otpBox2, getActivity(), length, this));
        otpBox3.addTextChangedListener(new OtpTextWatcher(otpBox3, getActivity(), length, this));
        otpBox1.setDeletePressListener(this);
        otpBox2.setDeletePressListener(this);
        otpBox3.setDeletePressListener(this);

        if (length == 4) {
            otpBox4.addTextChangedListener(new OtpTextWatcher(otpBox4, getActivity(), length, this));
            otpBox4.setDeletePressListener(this);
        } else {
            otpBox4.setVisibility(View.GONE);
            otpBox3.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * The empty strings force string joining of the box texts. Boxes holding 1, 2 and 3 give
     * "123"; an empty box adds nothing, so partial input gives a shorter string.
     */
    public String getCvv() {
        if (cvvLength == 4) {
            return otpBox1.getText() + "" + otpBox2.getText() + "" + otpBox3.getText() + "" + otpBox4.getText();
        } else {
            return otpBox1.getText() + "" + otpBox2.getText() + "" + otpBox3.getText();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PaymentScreenCallbacks, or attaching fails with a
        // RuntimeException naming the context.
        if (context instanceof PaymentScreenCallbacks) {
            callback = (PaymentScreenCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, so any delayed pop or result delivery that runs after detach would find no
        // callback.
        callback = null;
    }

    /**
     * A delete in an empty box moves focus back one box and puts the cursor after its text; box
     * "1" has nothing before it, so it does nothing. The focus move is wrapped in
     * setProcessing(true) and setProcessing(false) on the host.
     */
    @Override
    public void onEmptyDeletePress(String boxTag) {
        switch (boxTag) {
            case "1":
                break;
            case "2":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox1.requestFocus();
                otpBox1.setSelection(otpBox1.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);
                break;
            case "3":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox2.requestFocus();
                otpBox2.setSelection(otpBox2.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);
                break;
            case "4":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox3.requestFocus();
                otpBox3.setSelection(otpBox3.getText().length());
                ((CitrusUIActivity) getActivity()).setProcessing(false);
                break;
        }
    }

    /**
     * Moves focus back one box with the cursor at the end, as in onEmptyDeletePress; here
     * setProcessing(true) is called without a following setProcessing(false).
     */
    @Override
    public void onNonEmptyDeletePress(String boxTag) {
        switch (boxTag) {
            case "1":
                break;
            case "2":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox1.requestFocus();
                otpBox1.setSelection(otpBox1.getText().length());
                break;
            case "3":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox2.requestFocus();
                otpBox2.setSelection(otpBox2.getText().length());
                break;
            case "4":
                ((CitrusUIActivity) getActivity()).setProcessing(true);
                otpBox3.requestFocus();
                otpBox3.setSelection(otpBox3.getText().length());
                break;
        }

    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse transactionResponse) {
        // A result that arrives after the fragment is detached or its activity is finishing is
        // dropped and never passed to the host.
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance().logDebug(logTag + " Success wallet Load" + transactionResponse.getMessage());
            // The result model holds the response with a null error; the error callback below
            // fills the other slot, and onResume delivers whichever came last.
            addMoneyResult = new ResultModel(null, transactionResponse);
            addMoneyPending = true;
        }
    }

    @Override
    public void onLoadMoneyError(CitrusError citrusError) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance().logDebug(logTag + " Could not process wallet Load" + citrusError.getMessage());
            // The error is stored in the first slot with a null response, and the pending flag
            // makes onResume pass it on for the add-money transaction types.
            addMoneyResult = new ResultModel(citrusError, null);
            addMoneyPending = true;
        }
    }

    @Override
    public void showWalletMessage(String message) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // Shown as a short message; the false flag is passed through to MessageUtils
            // unchanged.
            MessageUtils.showShortMessage(getActivity(), message, false);
        }
    }

    @Override
    public void showNoInternetError() {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // Shows the same string as showNoInternetMessage but through the short-message helper.
            MessageUtils.showShortMessage(getActivity(), getActivity().getString(R.string.no_internet_connection), true);
        }
    }

    @Override
    public void hideKeyboard() {
        // Uses the first CVV box's window token, so the views must have been bound.
        PaymentUtils.hideSoftKeyboard(getActivity(), otpBox1.getWindowToken());
    }

    @Override
    public void payWithCard(CardOption cardOption) {
        // The presenter can hand a card option back, and it is passed straight to the host to
        // handle.
        callback.onCardOptionSelected(cardOption);
    }

    /**
     * Split payment outcomes are delivered by onResume only for the "trans_quick_pay" transaction
     * type.
     */
    @Override
    public void onSplitPaymentSuccess(TransactionResponse transactionResponse) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance().logDebug(logTag + " Success wallet Load" + transactionResponse.getMessage());
            splitPaymentResult = new ResultModel(null, transactionResponse);
            splitPaymentPending = true;

        }
    }

    @Override
    public void onSplitPaymentError(CitrusError citrusError) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance().logDebug(logTag + " Could not process " + citrusError.getMessage());
            // The error fills the first slot with a null response; like the success case it is
            // only passed on under "trans_quick_pay".
            splitPaymentResult = new ResultModel(citrusError, null);
            splitPaymentPending = true;
        }
    }

    @Override
    public void updateProgressMessage(int messageResId) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // The presenter passes a resource id; it is resolved to text here before the host
            // updates its progress display.
            callback.updateProgressMessage(getString(messageResId));
        }
    }

    /**
     * Only shows a message: no auto-load flag is set, so no dialog follows and the back stack is
     * not popped.
     */
    @Override
    public void onAutoLoadDeactivateError(CitrusError citrusError) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            MessageUtils.showMessage(getActivity(), getActivity().getString(R.string.auto_load_deactivate_fail), false);
        }
    }

    @Override
    public void onAutoLoadSubscribed(SubscriptionResponse subscriptionResponse) {
        // A null subscription response is ignored, leaving no outcome to report.
        if (getActivity() != null && isAdded() && !getActivity().isFinishing() && subscriptionResponse != null) {
            PaymentUtils.saveSubscription(subscriptionResponse);
            // Example: while resumed the dialog shows now and both flags are cleared; while paused
            // they stay set and onResume calls handleAutoLoadResult.
            autoLoadReady = true;
            autoLoadSucceeded = true;
            if (resumed && !paused) {
                handleAutoLoadResult();
                autoLoadSucceeded = false;
                autoLoadReady = false;
            }
        }
    }

    /**
     * Same as onAutoLoadSubscribed: the error dialog is shown at once if the fragment is resumed,
     * and otherwise on the next onResume.
     */
    @Override
    public void onAutoLoadError(CitrusError citrusError) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // The outcome is recorded as a failure, shown at once if resumed and kept for onResume
            // otherwise.
            AppLogger.getInstance().logDebug("Citrus Error" + citrusError.getMessage());
            autoLoadReady = true;
            autoLoadFailed = true;
            if (resumed && !paused) {
                handleAutoLoadResult();
                autoLoadFailed = false;
                autoLoadReady = false;
            }
        }
    }

    /**
     * Combines the option and amount chosen by the presenter with the auto-load amount and
     * threshold from the arguments before asking the presenter to set up auto-load.
     */
    @Override
    public void setupAutoLoad(PaymentOption paymentOption, Amount amount) {
        presenter.setupAutoLoad(paymentOption, amount, autoLoadAmount, autoLoadThreshold);
    }

    @Override
    public void showStatusMessage(int message) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // Asks the host to show its progress display with the resolved status text; the false
            // flag is passed through unchanged.
            callback.showProgress(false, getString(message));
        }
    }

    @Override
    public void dismissProgress() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // Hides the host's progress display while the fragment is still attached to a live
            // activity.
            callback.hideProgress();
        }
    }

    @Override
    public void onInputChanged() {
        // Called by the box watchers when the input changes; it hides a shown CVV error.
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            if (otpErrorText != null) {
                if (otpErrorText.getVisibility() == View.VISIBLE) {
                    // INVISIBLE keeps the error line's space, so the layout does not shift while
                    // typing.
                    otpErrorText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void showNoInternetMessage() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            // Used by the pay button when no network is found; it shows the full message rather
            // than the short one used by showNoInternetError.
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
        }
    }

}
