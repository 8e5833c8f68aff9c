/*
 * Collects a card number, expiry date and CVV, shows the detected card scheme and issuing bank as
 * flipping logos, and passes the card to AddCardPresenter either to save it or to pay with it.
 * CardNumberWatcher regroups the digits in fours and, depending on the typed length, calls back
 * into the fragment through CardInputCallbacks to reset the bank, set the scheme and length
 * filter, or start a bin lookup. The presenter answers through CardPaymentView methods such as
 * showBinDetails, showFieldError and proceedWithCard, and proceedWithCard chooses save-only, split
 * pay, gateway payment or add money from the creation arguments. Payment outcomes are kept in
 * ResultModel fields with pending flags and handed to the host's PaymentScreenCallbacks in
 * onResume, while errors that arrive when not paused are shown at once. The host activity has to
 * implement PaymentScreenCallbacks, and the code also casts it to BaseActivity and, for quick pay,
 * to CitrusUIActivity.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrus.sdk.BankCID;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.BinServiceResponse;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.citrus.widgets.ExpiryDate;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.AssetsHelper;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.mvp.CardPaymentView;
import com.fenrorio.sdkui.presenter.AddCardPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.callbacks.CardInputCallbacks;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PPConfig;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.FlipImageView;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardFragment extends Fragment implements View.OnClickListener, CardPaymentView,
                                                         CardInputCallbacks {


    /**
     * Both images start on a default drawable and flip to a scheme or bank image. flipCardImage
     * and flipBankImage schedule these flips, guarded by the pending flags below.
     */
    private FlipImageView cardTypeImage, bankLogo;

    private TextView bankNameText;

    private EditText cardNumberEdit, cvvEdit;

    private TextView cardNumberError, expiryError, cvvError;

    private ExpiryDate expiryDateView;

    /**
     * Kept as text. onCreateView parses it with Double.valueOf unless saveCardOnly is set, and
     * proceedWithCard wraps it in Amount, so it must be numeric in every mode except save-only.
     */
    private String addMoneyAmount;

    /**
     * The default only holds when the fragment has no arguments. onCreate overwrites it with the
     * argument, which is null if the key was never put, and onResume checks for that null.
     */
    private String transactionType = "trans_quick_pay";

    /**
     * showBinDetails removes these suffixes from the issuing bank code before it looks up the bank
     * by name.
     */
    private static String[] bankSuffixes = new String[] {"LTD", "ltd", "Ltd"};

    /**
     * Nineteen characters fit sixteen digits plus the three separator spaces that formatCardNumber
     * inserts, for example "1234 5678 9012 3456".
     */
    int maxCardLength = 19;

    private PaymentScreenCallbacks callbacks;

    private AddCardPresenter paymentPresenter;

    /**
     * isSplitPay sends proceedWithCard down the split payment branch. isUseCitrusWallet is passed,
     * unchanged, to both boolean parameters of PaymentType.SplitPayment.
     */
    private boolean isSplitPay, isUseCitrusWallet;

    /**
     * The scheme whose image is shown now. setCardScheme skips the reload when the same scheme is
     * reported again and sets this back to UNKNOWN when the number no longer matches a scheme.
     */
    private CardOption.CardScheme currentScheme;

    /**
     * defaultCardFlipPending blocks a second flip back to the default image and is cleared when a
     * new known scheme is set. cardFlipPending blocks a second flip to a scheme image and is
     * cleared when the scheme becomes unknown.
     */
    private boolean defaultCardFlipPending, cardFlipPending;

    /**
     * Each is compared with equals against the image's current drawable, which tells whether the
     * default is already showing, so it must be the exact instance that was set on the view.
     */
    private BitmapDrawable defaultBankDrawable, defaultCardDrawable;

    /**
     * Set by lookUpBinDetails and cleared by resetBinLookup, so each card number is looked up for
     * its bank only once.
     */
    private boolean binLookupRequested;

    /**
     * Time of the last accepted pay button click, on the elapsedRealtime clock. onClick ignores
     * presses within 1000 ms of it.
     */
    private long lastCardClickTime = 0;

    private ImageView infoIcon;

    /**
     * Unlike currentScheme, this is never reset to UNKNOWN. Going from one known scheme to another
     * therefore clears CVV and expiry, even when an unknown prefix was typed in between.
     */
    private CardOption.CardScheme lastScheme;

    /**
     * Same roles as the two card flip flags, for the bank logo. The doc comment on flipBankImage
     * says where each one is cleared.
     */
    private boolean bankFlipPending, bankFlipScheduled;

    /**
     * Hides the balance line and the CVV field, makes the expiry Done key the last action,
     * relabels the button, and makes proceedWithCard save the card instead of paying.
     */
    private boolean saveCardOnly;

    private ResultModel addMoneyResult, splitPaymentResult;

    /**
     * The error callbacks store their result only when isPaused is true and isResumed is false,
     * that is, between onPause and the next onResume.
     */
    private boolean isPaused, isResumed;

    /**
     * Each pending flag marks its ResultModel as not yet delivered. onResume clears the flag as it
     * hands the result over, so a result is delivered only once.
     */
    private boolean splitPaymentResultPending, addMoneyResultPending;

    private ResultModel pgPaymentResult;

    private boolean pgPaymentResultPending;

    /**
     * Chooses how showCardSavedDialog leaves the screen: popFragment on the callbacks when set,
     * otherwise the activity's back press.
     */
    private boolean isManageCard;

    /**
     * Every value is stored under a key that onCreate reads back, so a key changed here has to be
     * changed there as well.
     */
    public static AddCardFragment newInstance(String transactionType, String addMoneyAmount,
                                              boolean saveCardOnly, boolean isManageCard, boolean isSplitPay, boolean isUseCitrusWallet) {
        AddCardFragment fragment = new AddCardFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_manage_card", isManageCard);
        args.putString("transaction_type", transactionType);
        args.putString("add_money_amount", addMoneyAmount);
        args.putBoolean("save_card_only", saveCardOnly);
        args.putBoolean("is_split_pay", isSplitPay);
        args.putBoolean("is_use_citrus_wallet", isUseCitrusWallet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments all fields keep their defaults: quick pay, no amount and every flag false.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
            isManageCard = getArguments().getBoolean("is_manage_card");
            addMoneyAmount = getArguments().getString("add_money_amount");
            saveCardOnly = getArguments().getBoolean("save_card_only");
            isSplitPay = getArguments().getBoolean("is_split_pay");
            isUseCitrusWallet = getArguments().getBoolean("is_use_citrus_wallet");
        }
    }

    /**
     * Builds the form and creates the presenter, then starts the asynchronous loads of the default
     * card and bank images. Input handling depends on paymentPresenter, which is set only in this
     * method.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        TextView txtQuickPayBalance;
        LinearLayout quickPayBalanceLayout;
        View rootView = inflater.inflate(R.layout.fragment_add_card_fragment_new, container, false);
        // Resizing the window keeps the form and the pay button above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        txtQuickPayBalance = (TextView) rootView.findViewById(R.id.quick_pay_balance);
        quickPayBalanceLayout = (LinearLayout) rootView.findViewById(R.id.quick_pay_balance_layout);
        bindViews(rootView);
        if (saveCardOnly) {
            quickPayBalanceLayout.setVisibility(View.GONE);
            expiryDateView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            quickPayBalanceLayout.setVisibility(View.VISIBLE);
            // The two texts differ only in their string resource. Both format the parsed amount
            // with PaymentUtils.formatAmount, so "250" is shown in whatever form that method
            // produces.
            if (transactionType.equals("trans_quick_pay")) {
                txtQuickPayBalance.setText(
                    getString(R.string.quick_pay_amount, PaymentUtils.formatAmount(Double.valueOf(addMoneyAmount))));
            } else {
                txtQuickPayBalance
                    .setText(getString(R.string.quick_add_amount, PaymentUtils.formatAmount(Double.valueOf(addMoneyAmount))));
            }
        }
        paymentPresenter = new AddCardPresenter(this, getActivity());
        // The failure callback also receives a bitmap and uses it in the same way, so
        // defaultCardDrawable is set whichever callback runs.
        AssetDownloadManager.getInstance().getCardBitmap("DEFAULT", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // The download may finish after the fragment has left its activity. This guard
                // stops getResources and the view update from running then.
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    defaultCardDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setDrawable(defaultCardDrawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    defaultCardDrawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setDrawable(defaultCardDrawable);
                }
            }
        });

        loadDefaultBankLogo();

        return rootView;
    }

    /**
     * Uses the cached default bank drawable when there is one, so the equals checks in
     * resetBankDetails and flipBankImage keep seeing the same instance. Otherwise it downloads the
     * image for "CID000" and caches it.
     */
    private void loadDefaultBankLogo() {
        if (defaultBankDrawable != null)
            bankLogo.setDrawable(defaultBankDrawable);
        else
            AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                        AddCardFragment.this.defaultBankDrawable =
                            new BitmapDrawable(getActivity().getResources(), bitmap);
                        bankLogo.setDrawable(defaultBankDrawable);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                        AddCardFragment.this.defaultBankDrawable =
                            new BitmapDrawable(getActivity().getResources(), bitmap);
                        bankLogo.setDrawable(defaultBankDrawable);
                    }
                }
            });
    }

    /**
     * Finds the form views and attaches their listeners and watchers. The error views are bound
     * after the watchers, which is enough because the watchers only read them once text changes.
     */
    private void bindViews(View rootView) {
        cardNumberEdit = (EditText) rootView.findViewById(R.id.add_card_cardNumber);
        // This is the initial limit of 19 characters, spaces included. Once a scheme is detected,
        // setCardInputFilters replaces it with that scheme's length.
        cardNumberEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCardLength)});
        // The fragment itself is the CardInputCallbacks listener, so the watcher's calls come back
        // to setCardScheme, resetBankDetails, loadBankDetails, setCardInputFilters and
        // onCardNumberChanged.
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));

        infoIcon = (ImageView) rootView.findViewById(R.id.img_info_about_card);
        infoIcon.setOnClickListener(this);
        infoIcon.setColorFilter(PaymentUtils.getPrimaryColor(getActivity()));

        bankNameText = (TextView) rootView.findViewById(R.id.add_card_bankname);
        bankLogo = (FlipImageView) rootView.findViewById(R.id.add_bank_logo);

        expiryDateView = (ExpiryDate) rootView.findViewById(R.id.add_card_cardExpiry);
        // Typing any expiry text hides an expiry error that showFieldError made visible.
        expiryDateView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (expiryError.getVisibility() == View.VISIBLE) {
                        expiryError.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        cvvEdit = (EditText) rootView.findViewById(R.id.add_card_cardCvv);
        // Same rule as the expiry watcher: any CVV text hides a visible CVV error.
        cvvEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (cvvError.getVisibility() == View.VISIBLE) {
                        cvvError.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        // The Done key on the CVV field closes the keyboard and submits, like the pay button but
        // without its 1000 ms debounce.
        cvvEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PaymentUtils.hideSoftKeyboard(getActivity(), cvvEdit.getWindowToken());
                    submitCardPayment();
                    return true;
                }
                return false;
            }
        });

        cardTypeImage = (FlipImageView) rootView.findViewById(R.id.add_card_cardType_image);
        CustomDrawableTextView payNow = (CustomDrawableTextView) rootView.findViewById(R.id.btn_pay_quick_pay);

        cardNumberError = (TextView) rootView.findViewById(R.id.tv_error_card_number);
        expiryError = (TextView) rootView.findViewById(R.id.tv_error_expiry_date);
        cvvError = (TextView) rootView.findViewById(R.id.tv_error_cvv);

        // In save-only mode the CVV field is hidden, which is why submitCardPayment sends an empty
        // CVV in that mode.
        if (saveCardOnly) {
            cvvEdit.setVisibility(View.GONE);
            payNow.setText(getString(R.string.text_add_card));
        } else {
            payNow.setText(getString(R.string.quick_pay_amount_now));
        }
        payNow.setOnClickListener(this);
        // The flip images are display-only. Turning off clicks keeps a tap from flipping them.
        cardTypeImage.setClickable(false);
        bankLogo.setClickable(false);
    }

    /**
     * Configures the card image for a 500 ms flip around the Y axis with an
     * accelerate-then-decelerate curve.
     */
    private void animateCardFlip() {
        cardTypeImage.setInterpolator(new AccelerateDecelerateInterpolator());
        cardTypeImage.setDuration(500);
        cardTypeImage.setAnimated(true);
        cardTypeImage.setRotationYEnabled(true);
        cardTypeImage.setRotationXEnabled(false);
        cardTypeImage.setRotationZEnabled(false);
    }

    private void animateBankFlip() {
        bankLogo.setInterpolator(new AccelerateDecelerateInterpolator());
        bankLogo.setDuration(500);
        bankLogo.setAnimated(true);
        bankLogo.setRotationYEnabled(true);
        bankLogo.setRotationXEnabled(false);
        bankLogo.setRotationZEnabled(false);
    }

    /**
     * The context is cast to PaymentScreenCallbacks. A host that does not implement it fails here
     * with a message naming the context.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(
                context.toString() + " must implement " + "PaymentScreenCallbacks");
        }
    }

    /**
     * Clearing callbacks drops the reference to the activity. Most methods that use it first check
     * getActivity and isAdded.
     */
    @Override public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * The flags set here stop later error callbacks from being stored, so those errors are shown
     * directly.
     */
    @Override public void onResume() {
        super.onResume();
        isPaused = false;
        isResumed = true;
        // Deliver results that arrived while the fragment was paused
        if(transactionType != null) {
            // Only one stored result is delivered per resume. For quick pay, a split payment result
            // takes precedence over a PG payment result.
            switch (transactionType) {
                case "trans_quick_pay":
                    if (splitPaymentResultPending && splitPaymentResult != null) {
                        splitPaymentResultPending = false;
                        callbacks.deliverResult(splitPaymentResult, true, false);
                    } else if (pgPaymentResultPending && pgPaymentResult != null) {
                        pgPaymentResultPending = false;
                        callbacks.deliverResult(pgPaymentResult, true, false);
                    }
                    break;

                // An add-money result is delivered with the third argument true, while both quick
                // pay results pass false.
                case "trans_add_money":
                    if (addMoneyResultPending && addMoneyResult != null) {
                        addMoneyResultPending = false;
                        callbacks.deliverResult(addMoneyResult, true, true);
                    }
                    break;
            }
        }
    }

    /**
     * For a new known scheme, clears CVV and expiry if a different scheme was seen before, sets
     * the CVV length and info icon, then downloads that scheme's image and flips to it. For
     * UNKNOWN it flips back to the default image if another image is showing. The length argument
     * is not used here.
     */
    @Override public void setCardScheme(CardOption.CardScheme cardScheme, int length) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance().logDebug("CardScheme " + cardScheme.getIconName(), new Object[]{});
            if (cardScheme != CardOption.CardScheme.UNKNOWN) {
                if (cardScheme != currentScheme) {
                    if (lastScheme != null && lastScheme != cardScheme) {
                        // A CVV or expiry typed for the previous scheme is cleared, so it cannot
                        // be sent with a card of another scheme.
                        cvvEdit.setText("");
                        expiryDateView.setText("");
                    }
                    lastScheme = cardScheme;
                    currentScheme = cardScheme;
                    defaultCardFlipPending = false;
                    // The CVV limit is 4 for AMEX and 3 for schemes other than MAESTRO. MAESTRO
                    // only shows the info icon and keeps whatever CVV filter was set before.
                    if (cardScheme == CardOption.CardScheme.AMEX) {
                        infoIcon.setVisibility(View.GONE);
                        cvvEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
                    } else if (cardScheme == CardOption.CardScheme.MAESTRO) {
                        infoIcon.setVisibility(View.VISIBLE);
                    } else {
                        infoIcon.setVisibility(View.GONE);
                        cvvEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
                    }
                    // The image key comes from the scheme's icon name in upper case, through
                    // AssetsHelper.getCard.
                    AssetDownloadManager.getInstance()
                        .getCardBitmap(AssetsHelper.getCard(cardScheme.getIconName().toUpperCase()),
                            new BitmapCallBack() {
                                @Override
                                public void onBitmapReceived(final Bitmap bitmap) {
                                    if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                                        final BitmapDrawable drawable =
                                            new BitmapDrawable(getActivity().getResources(), bitmap);
                                        flipCardImage(drawable);
                                    }
                                }

                                @Override
                                public void onBitmapFailed(final Bitmap bitmap) {
                                    if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                                        final BitmapDrawable drawable =
                                            new BitmapDrawable(getActivity().getResources(), bitmap);
                                        flipCardImage(drawable);
                                    }
                                }
                            });
                }
            } else {
                // Clearing cardFlipPending here lets the next known scheme flip again. When the
                // default is already showing, nothing is flipped.
                if (!cardTypeImage.getDrawable().equals(defaultCardDrawable)) {
                    cardFlipPending = false;
                    infoIcon.setVisibility(View.GONE);
                    flipCardImage(defaultCardDrawable);
                }
                currentScheme = CardOption.CardScheme.UNKNOWN;
            }
        }
    }

    @Override public void onCardNumberChanged(CharSequence s, int start, int count) {
        if (!TextUtils.isEmpty(s)) {
            if (cardNumberError.getVisibility() == View.VISIBLE) {
                cardNumberError.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called by the watcher for each change at length 8 or more. The lookup itself runs once,
     * guarded by binLookupRequested.
     */
    @Override public void loadBankDetails() {
        lookUpBinDetails();
    }

    /**
     * Puts back the default bank name and logo and clears the lookup flag, so the next number of
     * length 8 or more is looked up again.
     */
    @Override public void resetBankDetails() {
        bankNameText.setText(getString(R.string.default_bank_name));
        if (!bankLogo.getDrawable().equals(defaultBankDrawable)) {
            bankFlipPending = false;
            flipBankImage(defaultBankDrawable);
        }
        resetBinLookup();
    }

    /**
     * Replaces every filter on the card field, including the initial 19-character limit, with the
     * list given.
     */
    @Override public void setCardInputFilters(InputFilter[] filters) {
        if (cardNumberEdit != null && filters != null)
            cardNumberEdit.setFilters(filters);
    }

    /**
     * Reads issuingBankCode from the response's toString, which is parsed as JSON after the class
     * name is removed. The code is lowercased, the suffixes are removed and the result is trimmed,
     * so "EXAMPLE BANK LTD" becomes "example bank". If no BankCID matches, the name and logo stay
     * unchanged. A JSON error is only logged.
     */
    @Override public void showBinDetails(BinServiceResponse binServiceResponse, CardOption cardOption) {
        AppLogger.getInstance().logDebug("Bin Service Response :" + binServiceResponse.toString(), new Object[] {});
        try {
            String responseString =
                binServiceResponse.toString().replace("BinServiceResponse", "");
            JSONObject jsonObject = new JSONObject(responseString);
            String issuingBankCode = jsonObject.getString("issuingBankCode");
            issuingBankCode = issuingBankCode.toLowerCase();
            for (String bankSuffixe : bankSuffixes) {
                if (issuingBankCode.contains(bankSuffixe)) {
                    issuingBankCode = issuingBankCode.replace(bankSuffixe, "");
                }
            }
            BankCID bankCid = BankCID.getCIDByName(issuingBankCode.trim());
            if (bankCid != null) {
                bankNameText.setText(bankCid.getName());
                // Clearing this lets a later resetBankDetails flip the logo back to the default
                // again.
                bankFlipScheduled = false;
                AssetDownloadManager.getInstance().getBankBitmap(bankCid.getCID(), new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(final Bitmap bitmap) {
                        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                            final BitmapDrawable drawable =
                                new BitmapDrawable(AddCardFragment.this.getActivity().getResources(), bitmap);
                            flipBankImage(drawable);
                        }
                    }

                    @Override
                    public void onBitmapFailed(final Bitmap bitmap) {
                        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                            final BitmapDrawable drawable =
                                new BitmapDrawable(AddCardFragment.this.getActivity().getResources(), bitmap);
                            flipBankImage(drawable);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logException("JsonException", e);
        }
    }

    /**
     * The success is only stored here. onResume delivers it, so the host receives it on the next
     * resume.
     */
    @Override public void onSplitPaymentSuccess(TransactionResponse response) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance()
                    .logDebug("AddCardFragment $ Success wallet Load" + response.getMessage(),
                            new Object[]{});
            splitPaymentResult = new ResultModel(null, response);
            splitPaymentResultPending = true;
        }
    }

    /**
     * The error itself is stored, so onResume delivers it through the same deliverResult call as a
     * success.
     */
    @Override public void onSplitPaymentError(CitrusError error) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // A failure that arrives while paused is stored and delivered in onResume. Otherwise
            // it is shown at once through handleError.
            if(isPaused && !isResumed){
                isPaused = false;
                AppLogger.getInstance()
                        .logDebug("AddCardFragment $ Could not process " + error.getMessage(),
                                new Object[]{});
                splitPaymentResult = new ResultModel(error, null);
                splitPaymentResultPending = true;
            } else {
                handleError(error);
            }
        }
    }

    /**
     * As with the split success, the result is stored and waits for onResume to deliver it.
     */
    @Override public void onLoadMoneySuccess(TransactionResponse response) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            AppLogger.getInstance()
                    .logDebug("AddCardFragment $ Success wallet Load" + response.getMessage(),
                            new Object[]{});
            addMoneyResult = new ResultModel(null, response);
            addMoneyResultPending = true;
        }
    }

    /**
     * Same paused/resumed rule as onSplitPaymentError, but for add-money results.
     */
    @Override public void onLoadMoneyError(CitrusError error) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            if(isPaused && !isResumed) {
                isPaused = false;
                AppLogger.getInstance()
                        .logDebug("AddCardFragment $ Could not process wallet Load" + error.getMessage(),
                                new Object[]{});
                addMoneyResult = new ResultModel(error, null);
                addMoneyResultPending = true;
            } else {
                handleError(error);
            }
        }
    }

    /**
     * Flips to a new image, or back to the default, after a 100 ms delay on the looper of the
     * calling thread. cardFlipPending and defaultCardFlipPending let at most one flip of each kind
     * be scheduled until setCardScheme clears the flag, so repeated calls while typing do not
     * stack flips.
     */
    private void flipCardImage(final Drawable drawable) {
        if (!drawable.equals(defaultCardDrawable)) {
            if (!cardFlipPending) {
                cardFlipPending = true;
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        cardTypeImage.setFlippedDrawable(drawable);
                        cardTypeImage.flip();
                        animateCardFlip();
                    }
                }, 100);
            }
        } else {
            // For the default image, flip is called without a new flipped drawable, so the view
            // turns back to the drawable it already has.
            if (!defaultCardFlipPending) {
                defaultCardFlipPending = true;
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        cardTypeImage.flip();
                        animateCardFlip();
                    }
                }, 100);
            }
        }
    }

    /**
     * Same rule as flipCardImage. bankFlipPending guards the flip to a bank logo and is cleared by
     * resetBankDetails. bankFlipScheduled guards the flip back to the default and is cleared by
     * showBinDetails.
     */
    private void flipBankImage(final Drawable drawable) {
        if (!drawable.equals(defaultBankDrawable)) {
            if (!bankFlipPending) {
                bankFlipPending = true;
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        bankLogo.setFlippedDrawable(drawable);
                        bankLogo.flip();
                        animateBankFlip();
                    }
                }, 100);
            }
        } else {
            if (!bankFlipScheduled) {
                bankFlipScheduled = true;
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        bankLogo.flip();
                        animateBankFlip();
                    }
                }, 100);
            }
        }
    }

    /**
     * saveCardOnly sends an empty CVV because the CVV field is hidden in that mode. Without a
     * network, nothing is submitted and showNoInternetMessage says so.
     */
    private void submitCardPayment() {
        String cardNumber;
        // The host activity must be a BaseActivity. This cast supplies the network check.
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
            // Spaces from formatCardNumber are removed, so "1234 5678 9012 3456" is sent as
            // sixteen digits.
            cardNumber = cardNumberEdit.getText().toString().trim().replace(" ", "");
            String cvv = saveCardOnly ? "" : cvvEdit.getText().toString().trim();
            paymentPresenter.submitCard(cardNumber, expiryDateView.getMonth(), expiryDateView.getYear(), cvv,
                transactionType, saveCardOnly);
        } else {
            showNoInternetMessage();
        }
    }

    public void lookUpBinDetails() {
        // binLookupRequested lets only one lookup run for each card number. resetBinLookup clears
        // it, either through resetBankDetails (length 5 or an empty field) or through
        // showErrorWithRetry.
        if (!binLookupRequested) {
            // The card option is built only to query the bank. The first argument is empty and the
            // number is sent without spaces, like in submitCardPayment.
            CreditCardOption creditCardOption =
                new CreditCardOption("", cardNumberEdit.getText().toString().trim().replace(" ", ""),
                    cvvEdit.getText().toString().trim(), expiryDateView.getMonth(), expiryDateView.getYear());
            // The flag is set before the presenter call. A text change during the call therefore
            // cannot start a second lookup.
            binLookupRequested = true;
            paymentPresenter.loadBinDetailsQuick(creditCardOption);
        }
    }

    public void resetBinLookup() {
        binLookupRequested = false;
    }

    /**
     * Each button has its own timestamp, so a pay click does not block an info click and the
     * reverse.
     */
    @Override public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_pay_quick_pay) {
            // With the last accepted click at 5000 ms, a click at 5600 ms is ignored and a click
            // at 6100 ms submits again.
            if (SystemClock.elapsedRealtime() - lastCardClickTime < 1000) {
                return;
            }
            lastCardClickTime = SystemClock.elapsedRealtime();
            PaymentUtils.hideKeyboard(getActivity());
            submitCardPayment();
        } else if (viewId == R.id.img_info_about_card) {
            if (SystemClock.elapsedRealtime() - lastInfoClickTime < 1000) {
                return;
            }
            lastInfoClickTime = SystemClock.elapsedRealtime();
            showInfoDialog();
        }
    }

    /**
     * Debounce timestamp for the info icon, checked in onClick with the same 1000 ms window.
     */
    private long lastInfoClickTime = 0;

    /**
     * Shows the Maestro input hint in a one-button dialog with no header. The info icon that opens
     * it is visible only while the scheme is MAESTRO.
     */
    private void showInfoDialog() {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View appDetailLayout = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView dialogHeader = (TextView) appDetailLayout.findViewById(R.id.single_btn_dialog_header);
        TextView dialogMessage = (TextView) appDetailLayout.findViewById(R.id.single_btn_dialog_message);
        TextView dialogButton = (TextView) appDetailLayout.findViewById(R.id.single_btn_dialog_btn);
        dialogHeader.setVisibility(View.GONE);
        String message = getString(R.string.msg_maestro_card_input_detail);
        dialogMessage.setText(message);
        dialogButton.setText(getString(R.string.btn_ok));
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(
            PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), appDetailLayout,
            getActivity());
        alertDialog.setContentView(appDetailLayout);
        alertDialog.show();
    }

    /**
     * Formats the card number field in groups of four and reports each change to the listener.
     */
    private class CardNumberWatcher implements TextWatcher {
        /**
         * Up to four bare digits match and are left as typed. Grouped text with spaces never
         * matches, so after the fourth digit afterTextChanged rebuilds the text on every edit.
         * Dash-separated forms such as "1234-" match and are left alone.
         */
        final Pattern cardNumberPattern =
            Pattern.compile("([0-9]{0,4})|([0-9]{4}-)+|([0-9]{4}-[0-9]{0,4})+");

        CardInputCallbacks listener;

        CardNumberWatcher(CardInputCallbacks listener) {
            this.listener = listener;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * s still holds the text as typed, before afterTextChanged regroups it, and its length
         * counts the separator spaces. Typing a fifth digit gives "12345" (length 5), which resets
         * the bank logo and the lookup flag. Lengths 6 and 7 update the scheme and the length
         * filter. From length 8 on, for example "1234 567", the card is looked up for its bank.
         */
        @Override public void onTextChanged(final CharSequence s, int start, int before, int count) {
            listener.onCardNumberChanged(s, start, count);
            String textWithoutSpace;

            if (s.toString().contains(" "))
                textWithoutSpace = s.toString().replace(" ", "");
            else
                textWithoutSpace = s.toString();
            CardOption.CardScheme cardScheme;
            try {
                // If getCardSchemeUsingNumber or getFilterLength throws, the catch only clears the
                // compound drawables, and none of the listener calls run for that change.
                cardScheme = CardOption.CardScheme.getCardSchemeUsingNumber(textWithoutSpace);
                int length = CardOption.CardScheme.getFilterLength(cardScheme);
                if (s.length() == 5)
                    listener.resetBankDetails();
                else if (s.length() >= 8) {
                    listener.loadBankDetails();
                } else if (s.length() >= 6) {
                    listener.setCardScheme(cardScheme, s.length());
                    listener.setCardInputFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
                }
                // Clears any error shown on the field itself whenever the scheme check passes.
                cardNumberEdit.setError(null);
            } catch (Exception exception) {
                cardNumberEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        /**
         * Text that does not match the pattern is rebuilt from its digits in groups of four. The
         * listener is removed while the text is set, so setText does not run this watcher again.
         * The cursor is then moved to the end.
         */
        @Override public void afterTextChanged(Editable s) {
            if (s.length() > 0 && !cardNumberPattern.matcher(s).matches()) {
                String input = s.toString();
                String numbersOnly = digitsOnly(input);
                String formatted = formatCardNumber(numbersOnly);

                cardNumberEdit.removeTextChangedListener(this);
                cardNumberEdit.setText(formatted);
                cardNumberEdit.setSelection(formatted.length());
                cardNumberEdit.addTextChangedListener(this);
            } else if (s.length() == 0) {
                listener.resetBankDetails();
            }
        }
    }

    /**
     * Field codes 1 and 5 mark the card number, 3 and 4 the expiry, and 6 the CVV. Each shows the
     * message under that field and moves focus there. Any other code does nothing.
     */
    @Override public void showFieldError(int messageRes, int field) {
        switch (field) {
            case 1:
            case 5:
                cardNumberError.setVisibility(View.VISIBLE);
                cardNumberError.setText(getString(messageRes));
                cardNumberEdit.requestFocus();
                break;

            case 3:
            case 4:
                expiryError.setVisibility(View.VISIBLE);
                expiryError.setText(getString(messageRes));
                expiryDateView.requestFocus();
                break;

            case 6:
                cvvError.setVisibility(View.VISIBLE);
                cvvError.setText(getString(messageRes));
                cvvEdit.requestFocus();
                break;
        }
    }

    /**
     * Acts on a validated card. Save-only hands it to the host and shows the saved dialog. Split
     * pay and quick pay show a progress message and call the presenter. Add money hides the
     * progress and starts the load. If transactionType matches neither case, nothing happens.
     */
    @Override public void proceedWithCard(CardOption cardOption) {
        if(getActivity()!= null && isAdded() && !getActivity().isFinishing()) {
            if (saveCardOnly) {
                dismissProgress();
                callbacks.onCardAdded(cardOption);
                showCardSavedDialog();
            } else if (isSplitPay) {
            /*split payment flow*/
                try {
                    // The bill comes from the static CitrusFlowManager.billGenerator, which has to
                    // be set before the card is submitted.
                    PaymentType.SplitPayment splitPayment =
                            new PaymentType.SplitPayment(new Amount(addMoneyAmount),
                                    CitrusFlowManager.billGenerator, cardOption,
                                    isUseCitrusWallet, isUseCitrusWallet);
                    showMessage(R.string.progress_msg_processing_payment);
                    paymentPresenter.paySplit(splitPayment);
                } catch (CitrusException e) {
                    dismissProgress();
                    AppLogger.getInstance().logException("CitrusException", e);
                }
            } else {
                if (transactionType.equals("trans_quick_pay")) {
                    // The payer's email and mobile come from the host cast to CitrusUIActivity.
                    // Name and address come from the PPConfig singleton.
                    CitrusUser user = new CitrusUser(((CitrusUIActivity) getActivity()).getEmail(),
                            ((CitrusUIActivity) getActivity()).getMobile(),
                            PPConfig.getInstance().getFirstName(), PPConfig.getInstance().getLastName(),
                            PPConfig.getInstance().getAddress());
                    try {
                        showMessage(R.string.progrees_msg_processing_payment);
                        PaymentType.PGPayment pgPayment = new PaymentType.PGPayment(new Amount(addMoneyAmount),
                                CitrusFlowManager.billGenerator, cardOption, user);
                        paymentPresenter.payWithPg(pgPayment);
                    } catch (CitrusException exception) {
                        AppLogger.getInstance().logException("CitrusException", exception);
                        dismissProgress();
                    }
                } else if (transactionType.equals("trans_add_money")) {
                    try {
                        // The progress is hidden before the load starts, and a CitrusException
                        // here is only logged.
                        dismissProgress();
                        PaymentType.LoadMoney loadMoney =
                                new PaymentType.LoadMoney(new Amount(addMoneyAmount), CitrusFlowManager.returnURL,
                                        cardOption);
                        paymentPresenter.payLoadMoney(loadMoney);
                    } catch (CitrusException exception) {
                        AppLogger.getInstance()
                                .logError("AddCardFragment $ " + "CitrusException" + exception.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Shows a success dialog after a card is saved. Closing it with OK or by cancelling leaves the
     * screen after 400 ms, through popFragment with "7" when isManageCard is set, otherwise
     * through the activity's back press.
     */
    private void showCardSavedDialog() {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View appDetailLayout = View.inflate(getActivity(), R.layout.dialog_withdraw_success, null);
        CustomDrawableTextView okButton =
            (CustomDrawableTextView) appDetailLayout.findViewById(R.id.btn_ok_withdraw_success);
        AppCompatTextView successMessage = (AppCompatTextView) appDetailLayout.findViewById(R.id.msg_withdraw_success);
        TextView successHeader = (TextView) appDetailLayout.findViewById(R.id.withdraw_success_header);
        ImageView successImage = (ImageView) appDetailLayout.findViewById(R.id.img_success_icon);
        successImage.setColorFilter(PaymentUtils.getPrimaryColor(getActivity()));
        successHeader.setText(getString(R.string.add_card_success_header));
        successMessage.setText(getString(R.string.add_card_suucess_msg));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                alertDialog.dismiss();
                // The 400 ms delay gives the dialog's exit animation time to run before the screen
                // changes.
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (isManageCard)
                            callbacks.popFragment(String.valueOf(7));
                        else
                            getActivity().onBackPressed();
                    }
                }, 400);
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialogInterface) {
                Handler handler = new Handler(Looper.myLooper());
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        if (isManageCard)
                            callbacks.popFragment(String.valueOf(7));
                        else
                            getActivity().onBackPressed();
                    }
                }, 400);
            }
        });
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(
            PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), appDetailLayout,
            getActivity());
        alertDialog.setContentView(appDetailLayout);
        alertDialog.show();
    }

    /**
     * The lookup flag is always reset, so the number can be looked up again after an error. The
     * message is shown only when showRetry is set.
     */
    @Override public void showErrorWithRetry(CitrusError error, boolean showRetry) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            if (showRetry)
                MessageUtils.showMessage(getActivity(), error.getMessage(), true);
            AppLogger.getInstance().logDebug(error.getMessage(), new Object[] {});
            resetBinLookup();
        }
    }

    /**
     * Updates the text of the host's progress indicator. It does nothing once the fragment has
     * left its activity.
     */
    @Override public void showMessage(int progressMessage) {
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.updateProgressMessage(getString(progressMessage));
        }
    }

    /**
     * Stored like the other successes and delivered by onResume under quick pay, after any pending
     * split result.
     */
    @Override public void onPgPaymentSuccess(TransactionResponse response) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            pgPaymentResult = new ResultModel(null, response);
            pgPaymentResultPending = true;
        }
    }

    /**
     * Same paused/resumed rule as onSplitPaymentError, but it stores into pgPaymentResult.
     */
    @Override public void onPgPaymentError(CitrusError error) {
        if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            if(isPaused && !isResumed) {
                isPaused = false;
                pgPaymentResult = new ResultModel(error, null);
                pgPaymentResultPending = true;
            } else {
                handleError(error);
            }
        }
    }

    /**
     * Matches the message in lower case by substring. "Invalid CVV entered" becomes "invalid cvv
     * entered", contains "invalid cvv" and goes to field 6. Unmatched messages are shown through
     * MessageUtils, and a null error or message is ignored.
     */
    public void handleError(CitrusError error) {
        if(error != null && error.getMessage() != null) {
            String errorMessage = error.getMessage();
            if (errorMessage.toLowerCase().contains("invalid card number"))
                showFieldError(R.string.err_invalid_card, 1);
            else if (errorMessage.toLowerCase().contains("invalid expiry date"))
                showFieldError(R.string.err_invalid_expiry_date, 4);
            else if(errorMessage.toLowerCase().contains("invalid cvv"))
                showFieldError(R.string.err_invalid_cvv, 6);
            else
                MessageUtils.showMessage(getActivity(), error.getMessage(), true);
        }
    }

    /**
     * From here until onResume, the error callbacks store their result instead of showing it.
     */
    @Override public void onPause() {
        super.onPause();
        isPaused = true;
        isResumed = false;
    }

    /**
     * Shows the host's progress with the given message, passing false as the first argument.
     */
    @Override public void showStatusMessage(int mesaageRes) {
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.showProgress(false, getString(mesaageRes));
        }
    }

    @Override public void dismissProgress() {
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.hideProgress();
        }
    }

    @Override public void showNoInternetMessage() {
        if(getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
        }
    }

    /**
     * Removes everything but ASCII digits, so "1234 56a" becomes "123456".
     */
    private String digitsOnly(CharSequence text) {
        return text.toString().replaceAll("[^0-9]", "");
    }

    /**
     * Appends a space after every fourth digit and then drops a trailing space. "12345678" becomes
     * "1234 5678 " and then "1234 5678", and "123456" becomes "1234 56".
     */
    private String formatCardNumber(CharSequence text) {
        int count = 0;
        String formatted1 = "";

        for (int j = 0; j < text.length(); ++j) {
            formatted1 += text.charAt(j);
            ++count;

            if (count == 4) {
                formatted1 += " ";
                count = 0;
            }
        }

        // An empty input leaves the string empty, so charAt(-1) throws, and the catch returns the
        // empty string.
        try {
            if (formatted1.charAt(formatted1.length() - 1) == ' ')
                formatted1 = formatted1.substring(0, formatted1.length() - 1);
        } catch (Exception exception) {
            formatted1 = "";
        }
        return formatted1;
    }
}
