/*
 * Lets the user view, change and switch off an auto-load wallet subscription, starting from the
 * card list, amounts and saved JSON response passed in as fragment arguments. On view creation the
 * auto-load card is taken out of the payment options and shown; when none is found, the card
 * details come from the saved JSON response instead. The limits button first unlocks the two
 * amount fields and on its next press checks them against the amounts stored in WalletSettings.
 * Lower values are sent straight to a subscription update after a confirm dialog, while higher
 * values go through a CVV entry screen with a charge of 3. Turning the switch off asks for
 * confirmation, then deactivates the subscription and clears the stored settings.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrus.sdk.Callback;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.AssetsHelper;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.WalletSettings;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.PrefixEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the limits button and the change-card button, told apart by view id in
 * onClick; the switch and the dialog buttons use their own listeners.
 */
public class AutoLoadUpdateFragment extends Fragment implements View.OnClickListener {

    private PrefixEditText thresholdEdit, loadAmountEdit;
    private TextView bankNameText, cardNumberText, cardExpiryText, tempCardName, changeCardButton;
    ImageView deleteCardImage, cardTypeImage;
    private ImageView bankLogo;
    LinearLayout cardLayout;
    private SwitchCompat autoLoadSwitch;
    private Context context;
    private PaymentScreenCallbacks callbacks;
    /**
     * False until the first press of the limits button, and set back to false only when the view
     * is rebuilt, so every press after the first one validates and saves.
     */
    private boolean editing;
    private CustomDrawableTextView limitsButton;

    /**
     * Replaced in onCreate by the argument list, which is null if the bundle lacks it.
     * removeSelectedCard takes the auto-load card out of this list, so the change-card screen
     * receives only the other cards.
     */
    ArrayList<PaymentOption> paymentOptions = new ArrayList<>();
    private CreditCardOption creditCard;
    /**
     * Stays -1 until removeSelectedCard finds the auto-load card. The field outlives the view, so
     * a rebuilt view still shows creditCard even though the card is no longer in the list.
     */
    int selectedCardIndex = -1;
    private String loadAmount, thresholdAmount, response;
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back; the two must use the same keys.
     */
    private static String loadAmtKey = "args_autoload_load_amt";
    private static String thresholdAmtKey = "args_autoload_threshold_amt";
    private static String responseKey = "args_autoload_response";
    private static String paymentOptionListKey = "args_autoload_payment_option_list";

    /**
     * Puts all four values into the arguments bundle instead of fields, so onCreate can read them
     * back whenever the fragment is created. response is the saved auto-load JSON that
     * loadCardFromJson parses.
     */
    public static Fragment newInstance(ArrayList<PaymentOption> paymentOptions, String loadAmt, String thresholdAmount, String response) {
        AutoLoadUpdateFragment editFragment = new AutoLoadUpdateFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(paymentOptionListKey, paymentOptions);
        args.putString(loadAmtKey, loadAmt);
        args.putString(thresholdAmtKey, thresholdAmount);
        args.putString(responseKey, response);
        editFragment.setArguments(args);
        return editFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every value stays at its default: null amounts and response, and the
        // empty payment list.
        if (getArguments() != null) {
            loadAmount = getArguments().getString(loadAmtKey);
            thresholdAmount = getArguments().getString(thresholdAmtKey);
            response = getArguments().getString(responseKey);
            paymentOptions = getArguments().getParcelableArrayList(paymentOptionListKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_auto_load_update, container, false);

        // Each new view starts in read-only mode, so the limits button must be pressed again to
        // unlock the fields.
        this.editing = false;

        // Runs first because every later step writes to the views it looks up. It also copies the
        // argument amounts into the two fields.
        bindViews(rootView);

        showDefaultBank();

        // Sets selectedCardIndex and creditCard for the check below. For example, with three cards
        // where entry 1 is the auto-load card, the index becomes 1 and two cards are left.
        removeSelectedCard();

        // On a rebuilt view the index and card survive from the first pass, so the card is shown
        // again. If no auto-load card was ever found, the details fall back to the saved response.
        if (selectedCardIndex != -1 && creditCard != null) {
            showCreditCard(creditCard);
        } else {
            loadCardFromJson(response);
        }

        setSwitchListener();

        return rootView;
    }

    /**
     * Fills the number and expiry from the "card" and "expiry" keys and works out the name from
     * the number. The type image is hidden because no card scheme is known on this path.
     */
    private void loadCardFromJson(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            cardNumberText.setText(jsonObject.getString("card"));
            cardExpiryText.setText(jsonObject.getString("expiry"));
            tempCardName.setText(PaymentUtils.getCardNameFromNumber(jsonObject.getString("card"), getActivity()));
            cardTypeImage.setVisibility(View.GONE);
        } catch (JSONException e) {
            AppLogger.getInstance().logException("JsonException", e);
        }
    }

    /**
     * Shows the card's name, its number as formatted by PaymentUtils and its expiry. The icon is
     * set at once from the card option and then swapped for the downloaded card artwork.
     */
    private void showCreditCard(CreditCardOption creditCard) {
        String number = creditCard.getCardNumber();

        tempCardName.setText(PaymentUtils.getCardName(creditCard, getActivity()));
        cardNumberText.setText(PaymentUtils.formatCardNumber(number));
        cardTypeImage.setImageDrawable(creditCard.getOptionIcon(getActivity()));

        // The asset key is the scheme's icon name in upper case. The bitmap arrives later through
        // the callback, possibly after the user has left this screen.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(creditCard.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {

            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // Updates the view only while the fragment is still added to a live activity,
                // because a late callback would otherwise use a detached context.
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setImageDrawable(drawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    cardTypeImage.setImageDrawable(drawable);
                }
            }
        });


        cardExpiryText.setText(creditCard.getCardExpiry());
    }

    /**
     * Takes the auto-load card out of the list, so the change-card screen offers only the other
     * cards. Does nothing when the list is null or empty.
     */
    private void removeSelectedCard() {
        if (paymentOptions != null && paymentOptions.size() > 0) {
            int index = findSelectedCardIndex();
            if (index != -1) {
                selectedCardIndex = index;
                paymentOptions.remove(index);
            }
            // When the auto-load card was the only entry, nothing is left to switch to, so the
            // change-card button is hidden.
            if (paymentOptions.size() <= 0) {
                changeCardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the index of the last entry that PaymentUtils reports as the auto-load card, and
     * keeps that card in creditCard. Every entry is cast to CardOption, so a list holding any
     * other PaymentOption type throws ClassCastException. When nothing matches, as on a later
     * view creation once the card has been removed, -1 is returned.
     */
    private int findSelectedCardIndex() {
        int index = -1;
        for (int i = 0; i < paymentOptions.size(); i++) {
            PaymentOption po = paymentOptions.get(i);
            if (PaymentUtils.isAutoLoadCard((CardOption) po)) {
                creditCard = (CreditCardOption) po;
                index = i;
            }
        }
        return index;
    }

    private void setSwitchListener() {
        // Uses a click listener, not a checked-change listener, so the code's own setChecked calls
        // do not start a new deactivation.
        autoLoadSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when a click turns the switch off; turning it back on does nothing
                // here.
                if (!((SwitchCompat) v).isChecked()) {
                    if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                        showDeactivateDialog();
                    } else {
                        MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
                    }
                }
            }
        });
    }

    /**
     * Asks the user to confirm deactivation. Continue calls the server, while Cancel and
     * dismissing the dialog both set the switch back on.
     */
    private void showDeactivateDialog() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_dual_button_layout, null);
        final TextView dualBtnPositive = (TextView) view.findViewById(R.id.dual_btn_dialog_btn_positive);
        final TextView dualBtnNegative = (TextView) view.findViewById(R.id.dual_btn_dialog_btn_negative);
        final TextView dualBtnMessage = (TextView) view.findViewById(R.id.dual_btn_dialog_message);

        dualBtnPositive.setText(getString(R.string.btn_continue));
        dualBtnNegative.setText(getString(R.string.btn_cancel));
        dualBtnMessage.setText(getString(R.string.auto_load_deactivate));

        dualBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The server call starts 400 ms after the dialog is dismissed and runs on the main
                // looper, because it shows progress through callbacks.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.showProgress(false, getActivity().getString(R.string.progrees_msg_deactivating_autoload));

                        CitrusClient.getInstance(getActivity()).deActivateSubscription(new Callback<SubscriptionResponse>() {
                            @Override
                            public void success(SubscriptionResponse subscriptionResponse) {
                                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                                    callbacks.hideProgress();
                                    // Once the server confirms, the stored amounts and response
                                    // are emptied and auto-load is marked disabled, so other
                                    // screens see no active subscription.
                                    WalletSettings.getInstance().setLoadAmount("");
                                    WalletSettings.getInstance().setThresholdAmount("");
                                    WalletSettings.getInstance().setAutoLoadResponse("");
                                    WalletSettings.getInstance().setAutoLoadEnabled(false);
                                    showDeactivatedDialog();
                                }
                            }

                            @Override
                            public void error(CitrusError error) {
                                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                                    callbacks.hideProgress();
                                    MessageUtils.showMessage(getActivity(), getString(R.string.auto_load_deactivate_fail), false);
                                    // The subscription is still active, so the switch goes back on
                                    // to match it.
                                    autoLoadSwitch.setChecked(true);
                                }
                            }
                        });
                    }
                }, 400);
            }
        });

        dualBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing without going ahead keeps the subscription, so the switch goes back
                // on.
                autoLoadSwitch.setChecked(true);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Back press or an outside tap cancels the dialog, and this needs the same reset
                // as the Cancel button.
                autoLoadSwitch.setChecked(true);
            }
        });

        // The transparent window background lets the rounded white background set below show
        // through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), view, getActivity());

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sets the card panel to the default state of a visible panel, switch on, default bank name
     * and no delete icon. Then it fetches the bank logo for a fixed bank id.
     */
    private void showDefaultBank() {
        cardLayout.setVisibility(View.VISIBLE);
        autoLoadSwitch.setChecked(true);
        bankNameText.setText(getString(R.string.default_bank_name));
        deleteCardImage.setVisibility(View.GONE);
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                // Same guard as for the card icon, because the logo may arrive after the fragment
                // has left its activity.
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    bankLogo.setImageDrawable(drawable);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                    BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                    bankLogo.setImageDrawable(drawable);
                }
            }
        });
    }

    /**
     * Looks up every view and wires the two buttons to this fragment's onClick. It must run before
     * any other method that touches these views.
     */
    private void bindViews(View rootView) {
        limitsButton = (CustomDrawableTextView) rootView.findViewById(R.id.btn_edt_autoload_limits);
        limitsButton.setOnClickListener(this);
        thresholdEdit = (PrefixEditText) rootView.findViewById(R.id.edt_auto_load_threshold_amount);
        loadAmountEdit = (PrefixEditText) rootView.findViewById(R.id.edt_auto_load_load_amount);
        changeCardButton = (TextView) rootView.findViewById(R.id.btn_change_card_auto_load);
        changeCardButton.setOnClickListener(this);
        // Fills the fields from the argument amounts read in onCreate. They stay disabled until
        // enableEditing runs.
        loadAmountEdit.setText(loadAmount);
        thresholdEdit.setText(thresholdAmount);

        bankNameText = (TextView) rootView.findViewById(R.id.card_bank_name);
        cardNumberText = (TextView) rootView.findViewById(R.id.card_cardNumber);
        tempCardName = (TextView) rootView.findViewById(R.id.temp_card_name);
        cardExpiryText = (TextView) rootView.findViewById(R.id.card_cardExpiry);
        cardTypeImage = (ImageView) rootView.findViewById(R.id.card_cardType_image);
        deleteCardImage = (ImageView) rootView.findViewById(R.id.img_delete_Card);
        cardLayout = (LinearLayout) rootView.findViewById(R.id.autoLoadSwitch_card_layout);
        autoLoadSwitch = (SwitchCompat) rootView.findViewById(R.id.autoLoadSwitch_cardView);
        bankLogo = (ImageView) rootView.findViewById(R.id.bank_logo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the activity as the context for the colours used in enableEditing.
        this.context = getActivity();
        try {
            // The host activity must implement PaymentScreenCallbacks. Otherwise attaching fails
            // with a ClassCastException that names the context.
            callbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PaymentScreenCallbacks");
        }
    }

    /**
     * Hold the raised amounts between validateAndSave and openCvvEntryScreen, which has no
     * parameters of its own.
     */
    private Amount pendingLoadAmount;
    private Amount pendingThresholdAmount;

    /**
     * Compares the entered amounts with the stored ones. For example, with stored load 500 and
     * threshold 200: 400 and 200 ask to lower, 500 and 200 only report saved, 600 and 100 show a
     * low-threshold error, and 600 and 300 ask to raise with a charge.
     */
    public void validateAndSave() {


        final String loadAmountString = loadAmountEdit.getText().toString();

        final String thresholdAmountString = thresholdEdit.getText().toString();

        // An empty field is no amount, so validateAutoloadAmounts asks for it.
        final Amount loadAmount = TextUtils.isEmpty(loadAmountString) ? null : new Amount(loadAmountString);
        final Amount thresholdAmount = TextUtils.isEmpty(thresholdAmountString) ? null : new Amount(thresholdAmountString);

        // The current subscription amounts saved in WalletSettings are the baseline that the
        // entered values are compared against.
        final Amount storedLoadAmount = new Amount(WalletSettings.getInstance().getLoadAmount());
        final Amount storedThresholdAmount = new Amount(WalletSettings.getInstance().getThresholdAmount());

        // The entered amounts are compared with the stored ones only after PaymentUtils accepts
        // them.
        if (PaymentUtils.validateAutoloadAmounts(getActivity(), loadAmount, thresholdAmount)) {

            // Neither value is above its stored amount, so no charge is needed.
            if (loadAmount.compareTo(storedLoadAmount) <= 0 && thresholdAmount.compareTo(storedThresholdAmount) <= 0) {

                // At least one value is lower. The keyboard is hidden and, after 400 ms, a dialog
                // offers a direct update with both amounts.
                if (loadAmount.compareTo(storedLoadAmount) < 0 || thresholdAmount.compareTo(storedThresholdAmount) < 0) {

                    PaymentUtils.hideSoftKeyboard(getActivity(), loadAmountEdit.getWindowToken());

                    // Uses the current thread's looper; this code runs from a click handler on the
                    // main thread.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        public void run() {
                            final String msg = String.format(getString(R.string.label_autoload_limit_lower), loadAmountString, thresholdAmountString);
                            showLimitDialog(msg, false, thresholdAmount, loadAmount);

                        }
                    }, 400);
                } else if (loadAmount.compareTo(storedLoadAmount) == 0 && thresholdAmount.compareTo(storedThresholdAmount) == 0) {
                    PaymentUtils.hideSoftKeyboard(getActivity(), loadAmountEdit.getWindowToken());
                    MessageUtils.showMessage(getActivity(), getActivity().getString(R.string.msg_autoload_values_saved_successfully), false);
                }
            } else {

                // These fields are the only way the raised amounts reach openCvvEntryScreen, so
                // they must be set before the increase dialog is posted.
                pendingLoadAmount = loadAmount;

                pendingThresholdAmount = thresholdAmount;

                // At least one value is higher than stored. A threshold below stored is rejected
                // first, then a load amount below stored; only when both are at or above stored is
                // the raise dialog posted.
                if (thresholdAmount.compareTo(storedThresholdAmount) < 0) {
                    MessageUtils.showMessage(getActivity(), getActivity().getString(R.string.ERROR_AUTO_LOAD_LOW_THRESHOLD_AMOUNT), true);
                } else if (loadAmount.compareTo(storedLoadAmount) < 0) {
                    MessageUtils.showMessage(getActivity(), getActivity().getString(R.string.ERROR_AUTO_LOAD_LOW_LOAD_AMOUNT), true);
                } else {

                    PaymentUtils.hideSoftKeyboard(getActivity(), loadAmountEdit.getWindowToken());
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The "3" in this message must match the charge amount built in
                            // openCvvEntryScreen.
                            final String msg = String.format(getString(R.string.label_autoload_limit_upper), "3");
                            showLimitDialog(msg, true, thresholdAmount, loadAmount);
                        }
                    }, 400);
                }
            }
        }

    }

    /**
     * Builds the confirm dialog. On Continue it waits 400 ms after the dismiss, then either opens
     * CVV entry when increase is true or sends a direct update with the given amounts.
     */
    private void showLimitDialog(String msg, final boolean increase, final Amount thresholdAmount, final Amount loadAmount) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_dual_button_layout, null);
        final TextView dualBtnPositive = (TextView) view.findViewById(R.id.dual_btn_dialog_btn_positive);
        final TextView dualBtnNegative = (TextView) view.findViewById(R.id.dual_btn_dialog_btn_negative);
        final TextView dualBtnMessage = (TextView) view.findViewById(R.id.dual_btn_dialog_message);
        dualBtnPositive.setText(getString(R.string.btn_continue));
        dualBtnNegative.setText(getString(R.string.btn_cancel));

        dualBtnMessage.setText(msg);
        dualBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The raise path reads pendingLoadAmount and pendingThresholdAmount, not
                        // the arguments passed here, so those fields must already be set.
                        if (increase) {
                            openCvvEntryScreen();
                        } else {
                            updateSubscription(thresholdAmount, loadAmount);
                        }
                    }
                }, 400);
            }
        });

        // Cancel only closes the dialog. The fields keep their values, so the user can edit them
        // and save again.
        dualBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), view, getActivity());

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The values passed in from the dialog are what is sent.
     */
    private void updateSubscription(Amount thresholdAmount,
                                    Amount loadAmount) {

        // The progress shown here is hidden in both callbacks, but only while the fragment is
        // still attached.
        callbacks.showProgress(false, getActivity().getString(R.string.progress_msg_updating_autoload_subscription));


        CitrusClient.getInstance(getActivity()).updateSubScriptiontoLoweValue(thresholdAmount,
                loadAmount,
                new Callback<SubscriptionResponse>() {

                    @Override
                    public void success(SubscriptionResponse response) {
                        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                            callbacks.hideProgress();
                            // The response is handed to PaymentUtils.saveSubscription before the
                            // success dialog appears.
                            PaymentUtils.saveSubscription(response);
                            showUpdateSuccessDialog();
                        }
                    }

                    @Override
                    public void error(CitrusError error) {
                        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
                            callbacks.hideProgress();
                            // The server's own error message is shown, and the fields keep the
                            // values the user entered.
                            MessageUtils.showMessage(getActivity(), error.getMessage(), false);
                        }
                    }

                });
    }

    /**
     * Reports the finished deactivation. Both the button and cancelling the dialog leave this
     * screen with a back press 400 ms later.
     */
    private void showDeactivatedDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        final TextView singleBtnHeader = (TextView) view.findViewById(R.id.single_btn_dialog_header);
        final TextView singleBtnMessage = (TextView) view.findViewById(R.id.single_btn_dialog_message);
        final TextView singleBtnText = (TextView) view.findViewById(R.id.single_btn_dialog_btn);

        // No header in this dialog; only the message and the button are shown.
        singleBtnHeader.setVisibility(View.GONE);
        singleBtnMessage.setText(getString(R.string.msg_deactivate_autoload));
        singleBtnText.setText(getString(R.string.btn_back_to_wallet));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 400 ms after the cancel and calls getActivity, so it needs the
                        // fragment to still be attached at that time.
                        getActivity().onBackPressed();
                    }
                }, 400);
            }

        });

        singleBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), view, getActivity());

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Reports a successful update. Like the deactivated dialog, both the button and cancel lead to
     * a back press 400 ms later.
     */
    private void showUpdateSuccessDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        final TextView singleBtnHeader = (TextView) view.findViewById(R.id.single_btn_dialog_header);
        final TextView singleBtnMessage = (TextView) view.findViewById(R.id.single_btn_dialog_message);
        final TextView singleBtnText = (TextView) view.findViewById(R.id.single_btn_dialog_btn);

        // Unlike the deactivated dialog, this one shows a header.
        singleBtnHeader.setText(getString(R.string.label_auto_load_update_success_header));
        singleBtnMessage.setText(getString(R.string.label_auto_load_update_success_desc));
        singleBtnText.setText(getString(R.string.btn_back_to_wallet));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        singleBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                }, 400);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;

        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), view, getActivity());

        dialog.setContentView(view);
        dialog.show();
    }


    /******************************
     * Open cvv entry fragment with an auto load charge of 3
     ********************************/

    private void openCvvEntryScreen() {
        // The fixed charge of 3 that goes with a raise; the message in validateAndSave uses the
        // same value.
        final Amount chargeAmount = new Amount("3");

        // Formats the charge with the "#.##" pattern, so 3 prints as "3" inside the
        // load_amount_string text.
        String amount = String.format(getString(R.string.load_amount_string), chargeAmount.getValueAsFormattedDouble("#.##"));

        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // Passes the auto-load card and the pending amounts to CvvEntryFragment along with
                // the charge and the formatted text. The two flags and the number are passed on
                // without change.
                callbacks.addFragment(CvvEntryFragment.newAutoLoadInstance(creditCard, pendingLoadAmount, pendingThresholdAmount, chargeAmount, false, true, amount), 11);
            }
        }, 400);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach. The server and icon callbacks check isAdded before they touch
        // callbacks.
        callbacks = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The limits button unlocks the fields on its first press and validates and saves on every
        // later one. Both steps need a network, as does opening the card list.
        if (id == R.id.btn_edt_autoload_limits) {

            if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {

                if (!editing) {
                    enableEditing();
                } else {
                    validateAndSave();
                }
            } else {
                MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
            }

        } else if (id == R.id.btn_change_card_auto_load) {

            if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                // Hands over the list without the auto-load card, as left by removeSelectedCard.
                callbacks.addFragment(AutoLoadCardsListFragment.newInstance(paymentOptions, true), 9);
            } else {
                MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
            }
        }
    }

    /**
     * Switches to edit mode by enabling both amount fields, setting their prefix and text to the
     * dark label colour, and relabelling the limits button as save.
     */
    private void enableEditing() {
        limitsButton.setText(getString(R.string.btn_save_cahnges));
        editing = true;
        loadAmountEdit.setEnabled(true);
        loadAmountEdit.setPrefixTextColor(ContextCompat.getColor(context, R.color.citrus_color_withdraw_label_dark));
        loadAmountEdit.setTextColor(ContextCompat.getColor(context, R.color.citrus_color_withdraw_label_dark));
        thresholdEdit.setEnabled(true);
        thresholdEdit.setPrefixTextColor(ContextCompat.getColor(context, R.color.citrus_color_withdraw_label_dark));
        thresholdEdit.setTextColor(ContextCompat.getColor(context, R.color.citrus_color_withdraw_label_dark));
    }
}
