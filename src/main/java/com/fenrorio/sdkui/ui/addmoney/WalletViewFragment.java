/*
 * Drives the wallet screen, which shows the balance, a pager of saved cards, the auto-load setup
 * area and the bank account used for withdrawals. onCreateView binds the views, puts each section
 * into a loading state and asks WalletPresenter for the profile, payment options and cashout info.
 * Results come back through the CashoutView callbacks, which replace the spinners with content.
 * Auto-load status and the card list can arrive in either order, so two flags hold the status back
 * until the card list is shown. Navigation goes through the host's PaymentScreenCallbacks, set in
 * onAttach, and most navigation paths check the network first.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.sdk.BankCID;
import com.citrus.sdk.CitrusUser;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CashoutInfo;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CitrusCash;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.SubscriptionResponse;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.mvp.CashoutView;
import com.fenrorio.sdkui.presenter.wallet.WalletPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.adapters.CardPageTransformer;
import com.fenrorio.sdkui.ui.adapters.SavedCardPagerAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.WalletSettings;
import com.fenrorio.sdkui.ui.widgets.CirclePageIndicator;
import com.fenrorio.sdkui.ui.widgets.ColorSpan;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.WrapContentHeightViewPager;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The presenter pushes its results here through CashoutView. SavedCardPagerAdapter reports
 * add-card taps and page selection through CardPagerListener.
 */
public class WalletViewFragment extends Fragment implements CashoutView, SavedCardPagerAdapter.CardPagerListener {

    /**
     * A new presenter is created on each onCreateView, so it is tied to the current view
     * hierarchy.
     */
    WalletPresenter presenter;
    public static String logTag = "WalletViewFragment $ ";
    private ProgressBar balanceProgress;
    private PaymentScreenCallbacks fragmentCallbacks;
    private CardView addNewCardView;
    private TextView balanceText;
    private TextView addMoneyButton;
    private TextView autoLoadSetupText;
    private TextView autoLoadDescText;
    private RelativeLayout autoLoadSetupLayout;
    private RelativeLayout autoLoadSetupInnerLayout;
    RelativeLayout savedCardTitle;
    LinearLayout savedCardLayout;
    private CirclePageIndicator cardPageIndicator;
    private WrapContentHeightViewPager savedCardPager;
    private ProgressBar autoLoadProgress;
    private TextView manageCardsButton;
    private ProgressBar savedCardsProgress;
    LinearLayout withdrawBankLayout;
    private ProgressBar savedWithdrawBankProgress;
    private RelativeLayout addNewWithdrawBankLayout;
    LinearLayout savedWithdrawBank;
    CustomDrawableTextView addNewWithdrawBank;
    private TextView savedBankOptions;
    private TextView withdrawExistingAccountButton;
    private TextView withdrawBankName;
    private ImageView withdrawBankImage;
    private TextView changeBankButton;
    private TextView withdrawBankAccountNo;
    private TextView withdrawBankHolderName;
    /**
     * Set only by showSavedBank, so it is null until a non-empty account arrives. It is passed to
     * the withdraw screen as it is, null included.
     */
    private CashoutInfo cashoutInfo;
    /**
     * The Visa and Mastercard credit cards from cardOptions, handed to the auto-load screens. It
     * is null until showPaymentOptions creates it, and filterCreditCards refills it in place.
     */
    private ArrayList<PaymentOption> creditCardOptions;
    /**
     * The last value reported by onAutoLoadStatus. applyAutoLoadState reads it to choose the on or
     * off view.
     */
    private boolean autoLoadEnabled;
    /**
     * Becomes true only after a non-empty card list has been put into the pager. onAutoLoadStatus
     * applies its result at once only when this is set.
     */
    private boolean optionsLoaded;
    /**
     * True when an auto-load status has arrived but has not been drawn yet. showPaymentOptions
     * checks it once the cards are shown.
     */
    private boolean autoLoadPending;
    private ImageView autoLoadProceedIcon;
    /**
     * Stays null until a CitrusCash option or onBalanceChanged supplies a balance. The same string
     * goes to WithdrawMoneyFragment.
     */
    private String formattedBalance;
    public View rootView;
    /**
     * Backs the pager adapter. onCardRemoved changes it by index, so indexes must match the
     * adapter's pages.
     */
    private List<PaymentOption> cardOptions;
    private SavedCardPagerAdapter cardPagerAdapter;
    public Context hostContext;
    /**
     * The preset amount handed to AddMoneyFragment. Nothing in this class assigns it, so it stays
     * empty.
     */
    private String amountInput = "";

    public static WalletViewFragment newInstance() {
        return new WalletViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setupPager and setClickListeners touch them. The loading
        // states must be shown before the presenter calls, so each response replaces a spinner.
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        presenter = new WalletPresenter(this, getActivity());
        // Both flags are reset on every view creation, so a status from an earlier view does not
        // carry over.
        optionsLoaded = false;
        autoLoadPending = false;
        bindViews(rootView);
        setupPager();
        setClickListeners();
        showSavedCardsLoading();
        showSavedBankLoading();
        AppLogger.getInstance().logDebug(logTag + "INit Done");
        // These three requests are independent. Their results come back through onUserLoaded,
        // onPaymentOptionsReceived and onCashoutInfoReceived in whatever order the presenter
        // delivers them.
        presenter.loadProfile();
        presenter.loadPaymentOptions();
        presenter.loadCashoutInfo();
        return rootView;
    }

    /**
     * Swaps the auto-load content for its spinner. One of showAutoLoadOn, showAutoLoadOff or
     * showAutoLoadDisabled must run to undo it.
     */
    private void showAutoLoadLoading() {
        autoLoadSetupInnerLayout.setVisibility(View.GONE);
        autoLoadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreateView, so the subscription
        // state is fetched again after returning from another screen.
        presenter.loadActiveSubscriptions();
    }

    /**
     * Only the profile is reloaded. The auto-load area stays on its spinner until one of the
     * auto-load show methods replaces it.
     */
    public void reload() {
        showAutoLoadLoading();
        presenter.loadProfile();
    }

    private void bindViews(View view) {

        balanceText = (TextView) view.findViewById(R.id.userBalance);
        // The balance stays hidden behind its spinner until showPaymentOptions or onBalanceChanged
        // fills it.
        balanceText.setVisibility(View.INVISIBLE);
        balanceProgress = (ProgressBar) view.findViewById(R.id.balance_progress);
        balanceProgress.setVisibility(View.VISIBLE);
        autoLoadProceedIcon = (ImageView) view.findViewById(R.id.img_proceed_auto_load);
        autoLoadDescText = (TextView) view.findViewById(R.id.label_autoLoad_desc);
        autoLoadSetupText = (TextView) view.findViewById(R.id.label_autoLoad_setup);
        autoLoadSetupLayout = (RelativeLayout) view.findViewById(R.id.setup_autoLoad_layout);
        autoLoadProgress = (ProgressBar) view.findViewById(R.id.progress_auto_load_setup);
        autoLoadSetupInnerLayout = (RelativeLayout) view.findViewById(R.id.setup_auto_load_layout_inner);
        //withdraw bank bindings
        withdrawBankLayout = (LinearLayout) view.findViewById(R.id.withdraw_bank_layout);
        savedWithdrawBankProgress = (ProgressBar) view.findViewById(R.id.saved_withdraw_bank_progress);
        savedWithdrawBank = (LinearLayout) view.findViewById(R.id.saved_withdraw_bank);
        changeBankButton = (TextView) view.findViewById(R.id.withdraw_change_bank);
        withdrawBankAccountNo = (TextView) view.findViewById(R.id.withdraw_bank_acctNo);
        withdrawBankHolderName = (TextView) view.findViewById(R.id.withdraw_bank_holderName);
        addNewWithdrawBank = (CustomDrawableTextView) view.findViewById(R.id.add_new_withdrawBank);
        addNewWithdrawBankLayout = (RelativeLayout) view.findViewById(R.id.add_new_withdrawBank_layout);
        withdrawBankName = (TextView) view.findViewById(R.id.withdraw_bank_image_name);
        savedBankOptions = (TextView) view.findViewById(R.id.savedBankOptions);
        withdrawExistingAccountButton = (TextView) view.findViewById(R.id.withdraw_money_with_existing_account);
        withdrawBankImage = (ImageView) view.findViewById(R.id.withdraw_bank_image_view);

        //Saved Card Controls
        savedCardsProgress = (ProgressBar) view.findViewById(R.id.saved_cards_progress);
        addNewCardView = (CardView) view.findViewById(R.id.add_new_card_itemView);
        savedCardLayout = (LinearLayout) view.findViewById(R.id.saved_card_layout);
        cardPageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator_pager_saved_card);
        savedCardPager = (WrapContentHeightViewPager) view.findViewById(R.id.viewpager_saved_card);
        savedCardTitle = (RelativeLayout) view.findViewById(R.id.savedCard_title);
        manageCardsButton = (TextView) view.findViewById(R.id.tvBtn_manage_cards);
        addMoneyButton = (TextView) view.findViewById(R.id.btn_proceed_add_money);

        TextView addNewView = (TextView) view.findViewById(R.id.add_new_card);
        addNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can come after the fragment is detached. The guard stops
                // onAddCardClicked from using a missing activity.
                if (WalletViewFragment.this.isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                   onAddCardClicked();
                }

            }
        });
    }

    private void setClickListeners() {
        manageCardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host activity to extend BaseActivity.
                if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                    fragmentCallbacks.addFragment(ManageCardsFragment.newInstance(), 7);
                } else {
                    showNoInternetMessage();
                }
            }
        });
        changeBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                    // cashoutInfo is only set after a saved bank was shown, so changing banks
                    // needs an earlier non-empty account.
                    if (cashoutInfo != null) {
                        openWithdraw(cashoutInfo, true);
                    } else {
                        Toast.makeText(getActivity(), "Account details are empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showNoInternetMessage();
                }
            }
        });
        // Taps on the auto-load area do nothing until showPaymentOptions installs a listener. By
        // then creditCardOptions exists for openAutoLoadSetup.
        autoLoadSetupLayout.setOnClickListener(null);
        addNewWithdrawBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current cashoutInfo, which may be null, with isChangeBank false.
                // openWithdraw does the network check.
                openWithdraw(cashoutInfo, false);
            }
        });
        withdrawExistingAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWithdraw(cashoutInfo, false);
            }
        });
        addMoneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                    fragmentCallbacks.addFragment(AddMoneyFragment.newInstance("trans_add_money", amountInput), 4);
                } else {
                    showNoInternetMessage();
                }
            }
        });
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Shows a short toast each time the fragment's menu becomes visible while an activity is
        // attached.
        if (menuVisible && getActivity() != null) {
            Toast.makeText(getActivity(), "Visible", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPager() {
        try {
            // Keeps up to three pages on each side of the current one alive. A -5 pixel margin
            // makes neighbouring cards overlap slightly.
            savedCardPager.setOffscreenPageLimit(3);
            // Lets transformed neighbour pages draw outside the pager's bounds. The true flag
            // draws pages in reverse order for CardPageTransformer.
            savedCardPager.setClipChildren(false);
            savedCardPager.setPageMargin(-5);
            savedCardPager.setPageTransformer(true, new CardPageTransformer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSavedCardsLoading() {
        savedCardsProgress.setVisibility(View.VISIBLE);
        savedCardLayout.setVisibility(View.GONE);
        addNewCardView.setVisibility(View.INVISIBLE);
        cardPageIndicator.setVisibility(View.GONE);
        manageCardsButton.setVisibility(View.GONE);
    }

    private void showAutoLoadOff() {
        // May be called from onAutoLoadError or applyAutoLoadState. getString needs an attached
        // fragment, hence the guard.
        if (WalletViewFragment.this.isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            autoLoadSetupText.setText(getString(R.string.label_setup_autoload));
            autoLoadDescText.setText(getString(R.string.label_setup_auto_load_desc_off));
            autoLoadProgress.setVisibility(View.GONE);
            autoLoadSetupInnerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showAutoLoadOn() {
        try {
            // Gson returns null for a null JSON string. The following getCard call then throws and
            // lands in the catch, which shows the disabled state.
            SubscriptionResponse subscriptionResponse = new Gson().fromJson(WalletSettings.getInstance().getSubscriptionJson(), SubscriptionResponse.class);
            if(subscriptionResponse.getCard() != null){
                SpannableString builder = new SpannableString(getString(R.string.label_setup_autoload_on));
                // Colours the characters at indexes 13 and 14 of the label, since the end index 15
                // is exclusive. If the label is shorter, setSpan throws and the catch shows the
                // disabled state.
                builder.setSpan(new ColorSpan(PaymentUtils.getPrimaryColor(getActivity()), ContextCompat.getColor(getActivity(),R.color.citrus_white)), 13, 15, 0);
                autoLoadSetupText.setText(builder);
                // The pattern has no decimal places and no grouping, and DecimalFormat rounds
                // half-even by default: "500.75" becomes "501" and "500.5" becomes "500".
                DecimalFormat format = new DecimalFormat("######");
                String loadAmount = format.format(Double.valueOf(WalletSettings.getInstance().getLoadAmount()));
                String thresholdAmount = format.format(Double.valueOf(WalletSettings.getInstance().getThresholdAmount()));
                autoLoadDescText.setText(String.format(getString(R.string.label_setup_autoload_desc_on), loadAmount, thresholdAmount));
                autoLoadProgress.setVisibility(View.GONE);
                autoLoadSetupInnerLayout.setVisibility(View.VISIBLE);
            }else{
                showAutoLoadDisabled();
            }
        }catch (Exception e){
            showAutoLoadDisabled();
        }
    }


    private void showAutoLoadDisabled() {
        // Removes the tap action and hides the arrow. Nothing in this class makes the arrow
        // visible again, though showPaymentOptions reinstalls the listener.
        autoLoadSetupLayout.setOnClickListener(null);
        autoLoadSetupText.setText(getString(R.string.auto_load_temp_disble_header));
        autoLoadProceedIcon.setVisibility(View.INVISIBLE);
        autoLoadDescText.setText(getString(R.string.auto_load_temp_disable));
        autoLoadProgress.setVisibility(View.GONE);
        autoLoadSetupInnerLayout.setVisibility(View.VISIBLE);
    }

    private void openAutoLoadSetup() {
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
            // A stored subscription opens the screen for updating its load and threshold amounts.
            // Without one, the card list opens to start a new setup.
            if (!TextUtils.isEmpty(WalletSettings.getInstance().getSubscriptionJson())) {
                DecimalFormat format = new DecimalFormat("######");
                // Uses the same whole-number formatting as showAutoLoadOn, so the update screen
                // shows the amounts as they appear here.
                String loadAmount = format.format(Double.valueOf(WalletSettings.getInstance().getLoadAmount()));
                String thresholdAmount = format.format(Double.valueOf(WalletSettings.getInstance().getThresholdAmount()));
                fragmentCallbacks.replaceFragmentWithBackStack(AutoLoadUpdateFragment.newInstance(creditCardOptions, loadAmount, thresholdAmount, WalletSettings.getInstance().getSubscriptionJson()), 10);
            } else {
                fragmentCallbacks.replaceFragmentWithBackStack(AutoLoadCardsListFragment.newInstance(creditCardOptions, false), 9);
            }
        } else {
            showNoInternetMessage();
        }
    }

    public void showSavedBankLoading() {
        savedWithdrawBank.setVisibility(View.GONE);
        savedWithdrawBankProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostContext records the activity the fragment attached to.
        hostContext = getActivity();
        try {
            // The host must implement PaymentScreenCallbacks. The rethrown exception names the
            // context, so the failure points at the host.
            fragmentCallbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached host. The guarded callbacks
        // check isAdded before they use it.
        fragmentCallbacks = null;
    }

    private void showSavedBank(CashoutInfo cashoutInfo) {
        // Stored first so the change-bank and withdraw buttons use the account now on screen.
        this.cashoutInfo = cashoutInfo;
        savedWithdrawBank.setVisibility(View.VISIBLE);
        savedBankOptions.setVisibility(View.VISIBLE);
        addNewWithdrawBankLayout.setVisibility(View.GONE);
        savedWithdrawBankProgress.setVisibility(View.GONE);
        withdrawBankAccountNo.setText(cashoutInfo.getAccountNo());
        withdrawBankHolderName.setText(cashoutInfo.getAccountHolderName());
        try {
            // The first four IFSC characters key into the activity's config JSON, for example
            // "ABCD0123456" gives "ABCD". The first entry of that array is the CID used for the
            // name and the icon.
            String ifscPrefix = cashoutInfo.getIfscCode().substring(0, 4);
            // getJSONArray throws JSONException when the key is absent. The catch then shows the
            // generic bank label and wallet icon.
            JSONArray cidArray = ((BaseActivity) getActivity()).getConfigJson().getJSONArray(ifscPrefix);
            if (cidArray != null) {
                String cid = cidArray.getString(0);
                BankCID bankCID = BankCID.getBankNameByCID(cid);
                if (bankCID != null) {
                    withdrawBankName.setText(PaymentUtils.getBankShortName(bankCID.getName()));
                }
                // The bitmap arrives through a callback, so each path checks that the fragment is
                // still attached before touching the view. The failure path also shows the bitmap
                // it is given.
                AssetDownloadManager.getInstance().getBankBitmap(cid, new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if (WalletViewFragment.this.isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                            withdrawBankImage.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if (getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
                            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), bitmap);
                            withdrawBankImage.setImageDrawable(drawable);
                        }
                    }
                });
            }else{
                withdrawBankName.setText(getString(R.string.label_bank));
                withdrawBankImage.setImageResource(R.drawable.ic_wallet_small);
            }
        } catch (JSONException e) {
            AppLogger.getInstance().logException("JsonException", e);
            withdrawBankName.setText(getString(R.string.label_bank));
            withdrawBankImage.setImageResource(R.drawable.ic_wallet_small);
        }
    }

    private void showPaymentOptions(List<PaymentOption> list) {
        // creditCardOptions must be created before filterCreditCards runs, because that method
        // clears the list without a null check.
        creditCardOptions = new ArrayList<>();
        cardOptions = new ArrayList<>();
        final List<PaymentOption> netBankingOptions = new ArrayList<>();
        CitrusCash citrusCashOption = null;

        // Any number of CitrusCash entries may appear, and the last one sets the balance. Only
        // CardOption entries reach the pager.
        for (PaymentOption paymentOption : list) {
            if (paymentOption instanceof CitrusCash) {
                citrusCashOption = (CitrusCash) paymentOption;
            }

            if (paymentOption instanceof CardOption) {
                cardOptions.add(paymentOption);
            } else if (paymentOption instanceof NetbankingOption) {
                netBankingOptions.add(paymentOption);
            }
        }

        balanceProgress.setVisibility(View.GONE);
        balanceText.setVisibility(View.VISIBLE);
        if (citrusCashOption != null) {
            showBalance(citrusCashOption.getMaxBalance());
        } else {
            // Without a CitrusCash option the text shows zero, but formattedBalance keeps its
            // previous value, possibly null.
            balanceText.setText(String.format(getString(R.string.rs_balance), "0"));
        }

        // With no cards, optionsLoaded stays false, so any pending auto-load status is never drawn
        // and the auto-load area stays hidden.
        if (cardOptions.size() == 0) {
            showNoCards();
        } else {
            // Auto-load is hidden when no Visa or Mastercard credit card is saved, and shown again
            // once one is.
            if (!filterCreditCards()) {
                hideAutoLoad();
            } else {
                autoLoadSetupLayout.setVisibility(View.VISIBLE);
            }
            cardPagerAdapter = new SavedCardPagerAdapter(getActivity(), cardOptions, this);
            savedCardPager.setAdapter(cardPagerAdapter);
            // From here on, taps on the auto-load area open setup. It also restores the handler
            // that showAutoLoadDisabled removed.
            autoLoadSetupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAutoLoadSetup();
                }
            });
            cardPageIndicator.setViewPager(savedCardPager);
            // Opens on the second page rather than the first.
            savedCardPager.setCurrentItem(1);
            savedCardsProgress.setVisibility(View.GONE);
            savedCardLayout.setVisibility(View.VISIBLE);
            cardPageIndicator.setVisibility(View.VISIBLE);
            manageCardsButton.setVisibility(View.VISIBLE);
            // Once the cards are shown, a status that arrived earlier is drawn now. For example, a
            // status received first leaves pending true, and it is applied here.
            optionsLoaded = true;
            if (autoLoadPending) {
                applyAutoLoadState();
            }
        }
    }

    private void showBalance(Amount amount) {
        // PaymentUtils.formatAmount produces the string for both the balance label and the
        // withdraw screen.
        formattedBalance = PaymentUtils.formatAmount(amount.getValueAsDouble());
        balanceText.setText(getString(R.string.rs_balance, formattedBalance));
    }

    private void showSavedBankEmpty() {
        savedWithdrawBankProgress.setVisibility(View.GONE);
        addNewWithdrawBankLayout.setVisibility(View.VISIBLE);
        savedBankOptions.setVisibility(View.GONE);
        savedWithdrawBank.setVisibility(View.GONE);
    }

    private void showNoCards() {
        savedCardsProgress.setVisibility(View.GONE);
        savedCardLayout.setVisibility(View.GONE);
        manageCardsButton.setVisibility(View.GONE);
        cardPageIndicator.setVisibility(View.GONE);
        addNewCardView.setVisibility(View.VISIBLE);
        // Auto-load needs a saved credit card, so it is hidden together with the card pager.
        hideAutoLoad();
    }

    private void hideAutoLoad() {
        autoLoadSetupLayout.setVisibility(View.GONE);
    }

    private void saveCashoutInfo(CashoutInfo info) {
        // Persists the holder name, account number and IFSC so WalletSettings holds the account
        // last shown.
        WalletSettings.getInstance().saveAccount(info.getAccountHolderName(), info.getAccountNo(), info.getIfscCode());
    }

    public void openWithdraw(CashoutInfo cashoutInfo, boolean isChangeBank) {
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
            // The balance passed along is formattedBalance, which is null if no balance has been
            // received yet.
            fragmentCallbacks.addFragment(WithdrawMoneyFragment.newInstance(cashoutInfo, formattedBalance, isChangeBank), 8);
        } else {
            showNoInternetMessage();
        }
    }

    @Override
    public void onUserLoaded(CitrusUser user) {
        // The cast requires the host to be a CitrusUIActivity, which receives the user's email and
        // mobile number.
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            ((CitrusUIActivity) getActivity()).setUserContact(user.getEmailId(), user.getMobileNo());
        }
    }

    @Override
    public void onAutoLoadStatus(boolean enabled) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            autoLoadEnabled = enabled;
            // The status is only recorded until the cards are on screen. Applying it then avoids
            // drawing auto-load for a list that is not loaded yet.
            autoLoadPending = true;
            if (optionsLoaded) {
                applyAutoLoadState();
            }
        }

    }

    private void applyAutoLoadState() {
        if (autoLoadEnabled) {
            showAutoLoadOn();
        } else {
            showAutoLoadOff();
        }
        // Cleared after drawing, so a later showPaymentOptions does not redraw an old status.
        autoLoadPending = false;
    }

    @Override
    public void onUserError(CitrusError error) {

    }

    @Override
    public void onPaymentOptionsReceived(List<PaymentOption> paymentOptions) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // A null or empty list is treated as no saved cards. The balance spinner is left as it
            // is on this path.
            if (paymentOptions != null && paymentOptions.size() > 0) {
                showPaymentOptions(paymentOptions);
            } else {
                showNoCards();
            }
        }
    }

    @Override
    public void onCashoutInfoReceived(CashoutInfo cashoutInfo) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // An empty account number means no bank is saved, so the add-new-bank layout is shown
            // and cashoutInfo stays unchanged.
            if (TextUtils.isEmpty(cashoutInfo.getAccountNo())) {
                showSavedBankEmpty();
            } else {
                saveCashoutInfo(cashoutInfo);
                showSavedBank(cashoutInfo);
            }
        }
    }

    @Override
    public void onAutoLoadError(CitrusError error) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // Falls back to the off view. autoLoadPending is not cleared, so a status recorded
            // earlier can still be applied once cards load.
            showAutoLoadOff();
        }
    }

    @Override
    public void onCardsError(CitrusError error) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            showNoCards();
            // Dismissing this dialog, by OK or by cancel, navigates back from this screen.
            showMessageDialog(getString(R.string.label_something_went_wrong));
        }
    }

    private void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
        TextView headerTv = (TextView) layout.findViewById(R.id.single_btn_dialog_header);
        TextView messageTv = (TextView) layout.findViewById(R.id.single_btn_dialog_message);
        TextView okButton = (TextView) layout.findViewById(R.id.single_btn_dialog_btn);

        headerTv.setVisibility(View.GONE);
        messageTv.setText(message);
        okButton.setText(getString(R.string.btn_ok));

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Both exits post a back press 400 ms later on the looper of the thread that
                // handled the event. The activity is checked again when it runs.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                }, 400);
            }
        });

        // A transparent window background lets the rounded background set on the layout show as
        // the dialog's shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), layout, getActivity());
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public void onBankError(CitrusError error) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            showSavedBankEmpty();
        }
    }

    @Override
    public void showStatusMessage(int statusMessage) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // Delegates to the host's progress UI. The resource id is resolved here, which needs
            // the attached fragment.
            fragmentCallbacks.showProgress(false, getString(statusMessage));
        }
    }

    @Override
    public void dismissProgress() {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            fragmentCallbacks.hideProgress();
        }
    }

    @Override
    public void onSelectionChanged(int selectedIndex, int previousIndex) {

    }

    @Override
    public void onAddCardClicked() {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                // Opens the add-card screen. Its result returns through onCardAdded, which reloads
                // all options.
                fragmentCallbacks.addFragment(AddCardFragment.newInstance("trans_add_money", "", true, false, false, false), 1);
            } else {
                showNoInternetMessage();
            }
        }
    }

    public void onCardRemoved(PaymentOption paymentOption, int positionIndex) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // Removing the last card clears the list and switches to the empty state without
            // rebuilding the pager.
            if (cardOptions.size() == 1) {
                cardOptions.clear();
                showNoCards();
            } else {
                // positionIndex is an index into cardOptions, which must still match the adapter
                // that reported it.
                this.cardOptions.remove(positionIndex);
                // Refiltering keeps creditCardOptions current for the auto-load screens. It only
                // hides auto-load, because a removal cannot add a credit card.
                if (!filterCreditCards()) {
                    hideAutoLoad();
                }
                // The adapter is rebuilt rather than notified, and the pager returns to its second
                // page.
                cardPagerAdapter = new SavedCardPagerAdapter(getActivity(), cardOptions, this);
                savedCardPager.setAdapter(cardPagerAdapter);
                cardPageIndicator.setViewPager(savedCardPager);
                savedCardPager.setCurrentItem(1);
            }
        }
    }

    public void onCardAdded(PaymentOption paymentOption) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // An added card reloads all options, with spinners showing until the results
            // arrive.
            showPaymentOptionsLoading();
            presenter.loadPaymentOptions();
        }
    }

    private void showPaymentOptionsLoading() {
        // INVISIBLE keeps the spaces these views take up, so the layout does not jump while
        // reloading.
        addNewCardView.setVisibility(View.INVISIBLE);
        balanceProgress.setVisibility(View.VISIBLE);
        balanceText.setVisibility(View.INVISIBLE);

        savedCardsProgress.setVisibility(View.VISIBLE);
        savedCardLayout.setVisibility(View.INVISIBLE);
        cardPageIndicator.setVisibility(View.INVISIBLE);
        manageCardsButton.setVisibility(View.INVISIBLE);
    }

    private boolean filterCreditCards() {
        boolean res = false;

        // Requires creditCardOptions to exist already. Every entry of cardOptions is cast to
        // CardOption, which holds because showPaymentOptions only adds CardOption instances.
        WalletViewFragment.this.creditCardOptions.clear();
        for (PaymentOption option : WalletViewFragment.this.cardOptions) {
            CardOption card = (CardOption) option;
            // Only Visa or Mastercard entries that are also CreditCardOption are kept: from a Visa
            // credit, a Mastercard debit and an Amex credit card, only the Visa card is kept and
            // true is returned.
            if ((card.getCardScheme() == CardOption.CardScheme.VISA || card.getCardScheme() == CardOption.CardScheme.MASTER_CARD)) {
                if (card instanceof CreditCardOption) {
                    res = true;
                    WalletViewFragment.this.creditCardOptions.add(option);
                }
            }
        }
        return res;
    }

    public void onCashoutInfoUpdated(CashoutInfo updatedCashoutInfo) {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // An update is persisted and drawn the same way as a freshly received account.
            saveCashoutInfo(updatedCashoutInfo);
            showSavedBank(updatedCashoutInfo);
        }
    }

    public void onBalanceChanged(Amount balanceAmount) {
        // A null amount is ignored, so the current balance stays on screen.
        if (balanceAmount != null && getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            showBalance(balanceAmount);
        }
    }

    @Override
    public void showNoInternetMessage() {
        if(getActivity() != null && WalletViewFragment.this.isAdded() && !getActivity().isFinishing()) {
            // Network checks across this screen report failure through this guarded message.
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
        }
    }
}
