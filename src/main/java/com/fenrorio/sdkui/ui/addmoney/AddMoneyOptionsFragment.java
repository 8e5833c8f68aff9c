/*
 * Lets the user add money to a wallet, either with a saved card from a swipeable pager or through
 * net banking from a grid of banks, each in an expandable section. onCreateView finds the views,
 * wires the listeners and asks the presenter to load the wallet; the presenter calls back into
 * populateOptions, which binds the card pager and then opens the card section. Opening one section
 * through onClick first collapses the other, and the proceed button pays with whichever section is
 * open. Results of the load and of any follow-up wallet payment are only stored in callbacks;
 * onResume hands them to the host, and for an add-and-pay flow a successful load starts the wallet
 * payment there.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrus.sdk.BankCID;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.classes.CitrusException;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.payment.PaymentType;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.AddMoneyOptionsView;
import com.fenrorio.sdkui.presenter.AddMoneyOptionsPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.adapters.BankListAdapter;
import com.fenrorio.sdkui.ui.adapters.CardPageTransformer;
import com.fenrorio.sdkui.ui.adapters.SavedCardPagerAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;
import com.fenrorio.sdkui.ui.widgets.AutoFitRecyclerView;
import com.fenrorio.sdkui.ui.widgets.CirclePageIndicator;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.WrapContentHeightViewPager;
import com.fenrorio.sdkui.mvp.PaymentOptionsView;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own views, the view interface the presenter reports to, and
 * the selection listener for the bank grid adapter, the saved card pager adapter and the bank list
 * dialog.
 */
public class AddMoneyOptionsFragment extends Fragment implements View.OnClickListener
        , PaymentOptionsView
        , BankListAdapter.BankSelectionListener
        , SavedCardPagerAdapter.CardPagerListener,BankListDialog.BankSelectionListener {

    private AddMoneyOptionsView presenter;

    private PaymentScreenCallbacks callbacks;

    private String amount;

    private String transactionType;

    /**
     * Pager page last handled by onSelectionChanged; -1 means no page has been highlighted yet, so
     * there is nothing to clear.
     */
    private int selectedPosition = -1;

    /**
     * Saved cards only, in pager order starting at page 1; stays null when populateOptions got no
     * options.
     */
    private ArrayList<PaymentOption> cardOptions;

    private ResultModel walletResult;

    private BankCID selectedBank;

    /**
     * Card chosen in the pager; null while page 0 is selected or before any page has been handled.
     */
    private PaymentOption selectedOption;

    private boolean addCardSelected;

    private BankListAdapter bankAdapter;

    private TextView creditDebitHeader;

    private TextView netBankingHeader;

    private RelativeLayout netBankViewHeader;

    private RelativeLayout cardViewHeader;

    private LinearLayout savedCardSection;

    private LinearLayout savedBanksSection;

    private ExpandableLinearLayout savedCardsLayout;

    private ExpandableLinearLayout savedBanksLayout;

    private ExpandableRelativeLayout savedCardsHeader;

    private ExpandableRelativeLayout savedBanksHeader;

    ImageView savedBankIcon;

    ImageView savedCardIcon;

    private WrapContentHeightViewPager savedCardPager;

    private CirclePageIndicator pagerIndicator;

    private LinearLayout savedCardContainer;

    private Animation fadeInAnimation;

    private Animation fadeOutAnimation;

    /**
     * Set when a wallet load result arrives and cleared when onResume consumes it, so each result
     * is delivered once.
     */
    private boolean walletDone;

    /**
     * Same handshake as walletDone, for the wallet payment started by payWithCitrusCash.
     */
    private boolean payDone;

    private ResultModel payResult;

    /**
     * elapsedRealtime of the last accepted proceed tap, used to drop repeat taps within one
     * second.
     */
    private long lastProceedClick = 0;

    private long lastViewMoreClick = 0;

    private View rootView;

    /**
     * The two argument keys written here must match the ones onCreate reads.
     */
    public static AddMoneyOptionsFragment newInstance(String transactionType, String amount) {
        AddMoneyOptionsFragment fragment = new AddMoneyOptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("transaction_type", transactionType);
        bundle.putString("add_money_amount", amount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            amount = getArguments().getString("add_money_amount");
            transactionType = getArguments().getString("transaction_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: views must be found before setupPager and initListeners use them, and
        // loadWallet runs last so its callbacks find the views ready.
        rootView = inflater.inflate(R.layout.fragment_add_money_options, container, false);
        presenter = new AddMoneyOptionsPresenter(this, CitrusClient.getInstance(getActivity()));
        initViews();
        setupPager();
        initListeners();
        presenter.loadWallet();
        return rootView;
    }

    private void initListeners() {
        cardViewHeader.setOnClickListener(this);
        netBankViewHeader.setOnClickListener(this);
        savedCardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The 100 ms delay gives the pager time to lay out the new page; the previous
                // position is passed before selectedPosition is overwritten, so the old highlight
                // can be cleared.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onSelectionChanged(position, selectedPosition);
                        selectedPosition = position;
                    }
                }, 100);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViews() {
        CustomDrawableTextView proceedBtn = (CustomDrawableTextView) rootView.findViewById(R.id.btn_proceed_add_money);
        proceedBtn.setOnClickListener(this);
        // Proceed label carries the raw amount string from the arguments.
        proceedBtn.setText(getString(R.string.add_amount, amount));
        savedCardSection = (LinearLayout) rootView.findViewById(R.id.layout_wallet_view_saved_card);
        savedBanksSection = (LinearLayout) rootView.findViewById(R.id.layout_wallet_view_saved_banks);
        savedBankIcon = (ImageView) rootView.findViewById(R.id.saved_bank_option_enable);
        savedBankIcon.setVisibility(View.INVISIBLE);
        savedBankIcon.setOnClickListener(this);
        savedCardIcon = (ImageView) rootView.findViewById(R.id.saved_card_option_enable);
        savedCardIcon.setVisibility(View.INVISIBLE);
        savedCardIcon.setOnClickListener(this);

        Drawable itemCheck = ContextCompat.getDrawable(getActivity(), R.drawable.ic_done_black_24dp);

        // The primary color is used as both multiply and add factor of the filter to tint the
        // check icon; both icons share this one drawable.
        itemCheck.setColorFilter(new LightingColorFilter(PaymentUtils.getPrimaryColor(getActivity())
                , PaymentUtils.getPrimaryColor(getActivity())));

        savedCardIcon.setImageDrawable(itemCheck);
        savedBankIcon.setImageDrawable(itemCheck);

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        // fillAfter keeps the icons at the final alpha of the fade, so a faded-out check stays
        // hidden.
        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation.setFillAfter(true);

        creditDebitHeader = (TextView) rootView.findViewById(R.id.header_credit_debit_section);
        creditDebitHeader.setOnClickListener(this);
        netBankingHeader = (TextView) rootView.findViewById(R.id.header_net_banking_section);
        netBankingHeader.setOnClickListener(this);

        savedCardsHeader = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout2_header);
        savedBanksHeader = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout3_header);
        ((TextView) rootView.findViewById(R.id.label_saved_card_header)).setText(getString(R.string.label_add_money_using));
        ((TextView) rootView.findViewById(R.id.label_saved_bank_header)).setText(getString(R.string.label_add_money_using));
        // These initial toggles run before setSectionListeners, so they do not touch the header
        // texts.
        savedCardsHeader.toggle();
        savedBanksHeader.toggle();
        savedBanksLayout = (ExpandableLinearLayout) rootView.findViewById(R.id.expandableLayout3);
        savedBanksLayout.toggle();

        cardViewHeader = (RelativeLayout) rootView.findViewById(R.id.layout_cardView_header);
        netBankViewHeader = (RelativeLayout) rootView.findViewById(R.id.layout_netBankView_header);
        savedCardsLayout = (ExpandableLinearLayout) rootView.findViewById(R.id.expandableLayout2);
        savedCardsLayout.toggle();

        savedCardContainer = (LinearLayout) rootView.findViewById(R.id.saved_card_layout);
        savedCardPager = (WrapContentHeightViewPager) rootView.findViewById(R.id.viewpager_saved_card);
        pagerIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_pager_saved_card);

        AutoFitRecyclerView recyclerView = (AutoFitRecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // The bank grid shows this fixed set of seven banks; other banks are reached through
        // onViewMoreClicked and the bank list dialog.
        ArrayList<BankCID> list = new ArrayList<>();
        list.add(BankCID.AXIS);
        list.add(BankCID.ICICI_BANK);
        list.add(BankCID.HDFC_BANK);
        list.add(BankCID.UNION_BANK_OF_INDIA);
        list.add(BankCID.KOTAK_MAHINDRA_BANK);
        list.add(BankCID.FEDERAL_BANK);
        list.add(BankCID.SBI_BANK);

        bankAdapter = new BankListAdapter(getActivity(), list, this);
        recyclerView.setAdapter(bankAdapter);
    }


    private void setupPager() {
        try {
            // Keeps up to three pages on each side attached, so findViewWithTag in
            // onSelectionChanged can still reach nearby pages. The negative margin and unclipped
            // children let neighboring cards overlap and show at the edges.
            savedCardPager.setOffscreenPageLimit(3);
            savedCardPager.setClipChildren(false);
            savedCardPager.setPageMargin(-5);
            savedCardPager.setPageTransformer(true, new CardPageTransformer());
        } catch (Exception exception) {
            // A failure here is only logged; the pager still works without the transformer
            // settings.
            AppLogger.getInstance().logException("InitSavedPagerListException", exception);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement PaymentScreenCallbacks; otherwise attaching fails
            // with a message naming the context.
            callbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach; the guarded methods check isAdded before they use callbacks.
        callbacks = null;
    }

    @Override
    public void showStatusMessage(int messageRes) {
        // Skipped while detached or finishing, because callbacks may be null then.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.showProgress(false, getString(messageRes));
        }
    }


    @Override
    public void dismissProgress() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            callbacks.hideProgress();
        }
    }


    @Override
    public void showBankList(String transactionType) {
        BankListDialog dialogFragment = BankListDialog.newInstance(transactionType, amount, false);
        // Request code 37 with this fragment as target lets the dialog report back through
        // onBankSelected(NetbankingOption, boolean).
        dialogFragment.setTargetFragment(AddMoneyOptionsFragment.this, 37);
        dialogFragment.show(
                getFragmentManager(),
                "DialogBankListFragment $ ");
    }


    @Override
    public void populateOptions(List<PaymentOption> options) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // With null or empty options the pager is never bound and cardOptions stays null, so
            // proceed in the card section asks the user to pick a card.
            if (options != null && options.size() > 0) {
                bindCardOptions(options);
            } else {
                dismissProgress();
                showEmptyOptionsMessage();
            }
        }
    }

    private void bindCardOptions(List<PaymentOption> options) {

        // Only CardOption entries are kept; net banking options in the list are dropped here.
        cardOptions = new ArrayList<>();
        for (PaymentOption paymentOption : options) {
            if (paymentOption instanceof CardOption) {
                cardOptions.add(paymentOption);
            }
        }
        SavedCardPagerAdapter pagerAdapter = new SavedCardPagerAdapter(getActivity(), cardOptions, this);
        savedCardPager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(savedCardPager);

        // With no saved cards the pager holds only the add-card page 0; otherwise it opens on page
        // 1, the first saved card, and the indicator is shown.
        if (cardOptions.size() == 0) {
            savedCardPager.setCurrentItem(0);
            pagerIndicator.setVisibility(View.GONE);
        } else {
            savedCardPager.setCurrentItem(1);
            pagerIndicator.setVisibility(View.VISIBLE);
        }

        savedCardContainer.setVisibility(View.VISIBLE);
        savedCardsLayout.initLayout();
        savedBanksLayout.initLayout();
        // The 150 ms delay lets initLayout settle; listeners are attached before the card section
        // is toggled open, so its onOpened updates the header texts.
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                setSectionListeners();
                toggleSavedCards();
            }
        }, 150);
    }

    private void setSectionListeners() {
        savedCardsLayout.setListener(new ExpandListener(savedCardIcon, "saved_Cards"));
        savedBanksLayout.setListener(new ExpandListener(savedBankIcon, "saved_banks"));
    }

    /**
     * Fades the section's check icon and rewrites the two section headers so that only the open
     * section shows the amount.
     */
    class ExpandListener extends ExpandableLayoutListenerAdapter {
        private ImageView icon;
        private String sectionName;

        ExpandListener(ImageView icon, String sectionName) {
            super();
            this.icon = icon;
            this.sectionName = sectionName;
        }

        @Override
        public void onOpened() {
            if (icon != null) icon.startAnimation(fadeInAnimation);
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sectionName != null) {
                        if (sectionName.equals("saved_Cards")) {
                            netBankingHeader.setText(getString(R.string.label_netBanking_header));
                            // amount must parse as a double here, or Double.valueOf throws; the
                            // 200 ms delay lets the expand animation run first.
                            creditDebitHeader.setText(getString(R.string.label_credit_debit_rs, formatAmount(Double.valueOf(amount), "#.##")));
                        } else if (sectionName.equals("saved_banks")) {
                            creditDebitHeader.setText(getString(R.string.label_credit_debit_header));
                            netBankingHeader.setText(getString(R.string.label_netBanking_rs, formatAmount(Double.valueOf(amount), "#.##")));
                        }
                    }
                }
            }, 200);
        }

        @Override
        public void onClosed() {
            // On close only the closing section's own header goes back to its plain text.
            if (icon != null) icon.startAnimation(fadeOutAnimation);
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sectionName != null) {
                        if (sectionName.equals("saved_Cards")) {
                            creditDebitHeader.setText(getString(R.string.label_credit_debit_header));
                        } else if (sectionName.equals("saved_banks")) {
                            netBankingHeader.setText(getString(R.string.label_netBanking_header));
                        }
                    }
                }
            }, 200);
        }
    }

    private void showEmptyOptionsMessage() {
        MessageUtils.showMessage(getActivity(), getString(R.string.msg_payment_optn_empty), true);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Collapsing the bank section before toggling cards keeps the two sections from being open
        // together; the next branch does the same the other way round.
        if (id == R.id.layout_cardView_header
                || id == R.id.saved_card_option_enable
                || id == R.id.header_credit_debit_section) {
            if (savedBanksLayout.isExpanded()) {
                toggleSavedBanks();
            }
            toggleSavedCards();
        } else if (id == R.id.layout_netBankView_header
                || id == R.id.saved_bank_option_enable
                || id == R.id.header_net_banking_section) {
            if (savedCardsLayout.isExpanded()) {
                toggleSavedCards();
            }
            toggleSavedBanks();
        } else if (id == R.id.btn_proceed_add_money) {
            // Taps within 1000 ms of the last accepted one are ignored; elapsedRealtime is used
            // because it does not jump when the wall clock changes.
            if (SystemClock.elapsedRealtime() - lastProceedClick < 1000) {
                return;
            }
            lastProceedClick = SystemClock.elapsedRealtime();

            // The host must be a BaseActivity, or this cast throws.
            if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                Amount loadAmount = new Amount(amount);
                if (savedCardsLayout.isExpanded()) {
                    if (selectedOption != null) {
                        final CardOption option = (CardOption) selectedOption;
                        // One-tap enabled cards and Maestro cards are paid directly; other saved
                        // cards go through the CVV entry screen with the formatted amount.
                        if (CitrusClient.getInstance(getActivity()).isOneTapPaymentEnabledForCard(option)
                                || option.getCardScheme() == CardOption.CardScheme.MAESTRO) {
                            payWithOption(option);
                        } else {
                            String loadAmountValue = String.format(getString(R.string.load_amount_string), loadAmount.getValueAsFormattedDouble("#.##"));
                            Fragment fragment = CvvEntryFragment.newCardInstance(selectedOption, loadAmount, loadAmountValue, false, false,
                                    false, "trans_add_money");
                            callbacks.addFragment(fragment, 11);
                        }
                    } else {
                        // With no saved card chosen, page 0 (addCardSelected) or an empty
                        // saved-card list leads to the add-card screen. Otherwise the user is
                        // asked to pick a card.
                        if (addCardSelected) {
                            onAddCardClicked();
                        } else if (cardOptions != null && cardOptions.size() == 0) {
                            onAddCardClicked();
                        } else {
                            MessageUtils.showShortMessage(getActivity(), "Please Select card first", false);
                        }
                    }
                } else if (savedBanksLayout.isExpanded()) {
                    // With no bank chosen, buildSelectedBank returns null and payWithBank reports
                    // that as well.
                    payWithBank(buildSelectedBank());
                } else {
                    // Proceed with both sections collapsed only prompts the user.
                    MessageUtils.showShortMessage(getActivity(), "Please Select the option to Pay", false);
                }
            }
        } else {
            showNoInternetMessage();
        }

    }

    private void toggleSavedCards() {
        savedCardsLayout.toggle();
        savedCardsHeader.toggle();
    }

    private void toggleSavedBanks() {
        savedBanksLayout.toggle();
        savedBanksHeader.toggle();
    }

    private void payWithBank(NetbankingOption option) {
        if (option != null) {
            payWithOption(option);
        } else {
            MessageUtils.showShortMessage(getActivity(), "Please Select Bank first", false);
        }
    }

    private NetbankingOption buildSelectedBank() {
        if (selectedBank != null) {
            return new NetbankingOption(selectedBank.getName(), selectedBank.getCID());
        } else {
            MessageUtils.showShortMessage(getActivity(), "Please Select bank first", false);
            return null;
        }
    }

    /**
     * Amounts below 1 switch to pattern 0.00 so a leading zero is printed: 0.5 with #.## gives .5,
     * with 0.00 gives 0.50; 12.5 with #.## stays 12.5 and 1.0 gives 1.
     */
    public String formatAmount(double amt, String grouping) {
        String formatPattern = grouping;
        Amount thresholdAmount = new Amount("1.00");
        if (compareAmount(thresholdAmount, amt) < 0) { // if amount < 1
            formatPattern = "0.00";
        }
        DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
        return decimalFormat.format(amt);
    }

    /**
     * Returns 1 when compareTo is larger than amt, -1 when smaller and 0 when equal; so
     * formatAmount's negative result means the amount is below 1.00.
     */
    public int compareAmount(Amount amt, double compareTo) {
        if (compareTo > amt.getValueAsDouble()) return 1;
        else if (compareTo < amt.getValueAsDouble()) return -1;
        else return 0;
    }


    @Override
    public void onBankSelected(final NetbankingOption option, boolean splitPay) {
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    payWithBank(option);
                }
            }, 200);
        } else {
            showNoInternetMessage();
        }
    }

    @Override
    public void onBankSelected(BankCID bankCID) {
        // Only stores the grid choice; payment waits for the proceed button.
        selectedBank = bankCID;
    }

    @Override
    public void onViewMoreClicked() {

        // View more uses a longer 1500 ms window, so the bank list dialog cannot be opened twice
        // by quick taps.
        if (SystemClock.elapsedRealtime() - lastViewMoreClick < 1500) {
            return;
        }
        lastViewMoreClick = SystemClock.elapsedRealtime();
        if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
            presenter.showBankList(false);
        } else {
            showNoInternetMessage();
        }
    }

    @Override
    public void onLoadMoneySuccess(TransactionResponse response) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            AppLogger.getInstance().logDebug("AddMoneyOptionsFrag$ Success wallet Load" + response.getMessage());
            // The result is stored rather than delivered, and onResume picks it up; a result
            // arriving while detached or finishing is dropped.
            walletResult = new ResultModel(null, response);
            walletDone = true;
        }
    }

    @Override
    public void onLoadMoneyError(CitrusError error) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            AppLogger.getInstance().logDebug("AddMoneyOptionsFrag$ Could not process wallet Load : " + error.getMessage());
            walletResult = new ResultModel(error, null);
            walletDone = true;
        }
    }

    @Override
    public void onWalletPaymentSuccess(TransactionResponse response) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            AppLogger.getInstance().logDebug("AddMoneyOptionsFrag$ Success wallet payment" + response.getMessage());
            payResult = new ResultModel(null, response);
            payDone = true;
        }
    }

    @Override
    public void onWalletPaymentError(CitrusError error) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            AppLogger.getInstance().logDebug("AddMoneyOptionsFrag$ Could not process " + error.getMessage());
            payResult = new ResultModel(error, null);
            payDone = true;
        }
    }

    @Override
    public void onPaymentNotSupported() {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            MessageUtils.showMessage(getActivity(), getString(R.string.msg_payment_optn_not_supported), true);
        }
    }

    @Override
    public void onOptionAccepted(PaymentOption option) {
        // Builds a load-money payment for this fragment's amount with the given option and the
        // flow manager's return URL; a CitrusException is logged and nothing else happens.
        Amount loadAmount = new Amount(amount);
        try {
            PaymentType.LoadMoney loadMoney = new PaymentType.LoadMoney(loadAmount, CitrusFlowManager.returnURL, option);
            presenter.payLoadMoney(loadMoney);
        } catch (CitrusException ce) {
            AppLogger.getInstance().logError("AddMoneyOptionsFrag$ CitrusException" + ce.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For trans_add_money the wallet result goes straight to the host. For
        // trans_add_money_n_pay a pay result wins; otherwise a successful load starts the wallet
        // payment, whose result is delivered on a later resume, while a failed load is delivered
        // at once.
        if (transactionType != null) {

            if (transactionType.equals("trans_add_money")) {
                if (walletDone && walletResult != null) {
                    walletDone = false;
                    callbacks.deliverResult(walletResult, true, true);
                }
            } else if (transactionType.equals("trans_add_money_n_pay")) {
                if (payDone && payResult != null) {
                    payDone = false;
                    callbacks.deliverResult(payResult, true, true);
                } else if (walletDone && walletResult != null) {
                    walletDone = false;
                    if (walletResult.getTransactionResponse() != null) {
                        payWithCitrusCash();
                    } else {
                        callbacks.deliverResult(walletResult, true, true);
                    }
                }
            }
        }
    }

    private void payWithOption(PaymentOption option) {
        // The presenter checks the option and replies through onOptionAccepted or
        // onPaymentNotSupported.
        presenter.checkLoadMoneyOption(option);
    }

    private void payWithCitrusCash() {
        // The wallet payment uses the host's payment amount, not the amount added here.
        Amount paymentAmount = new Amount(callbacks.getPaymentAmount());
        try {
            final PaymentType.CitrusCash citrusCash = new PaymentType.CitrusCash(paymentAmount, CitrusFlowManager.billGenerator);
            presenter.payCitrusCash(citrusCash);
        } catch (CitrusException e) {
            AppLogger.getInstance().logError("AddMoneyOptionsFrag$", "CitrusException" + e.getMessage());
        }
    }

    @Override
    public void onSelectionChanged(int currentPosition, int previousPosition) {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // page 0 is the add-card page, saved cards start at page 1
            int cardIndex = currentPosition - 1;
            if (savedCardPager != null) {
                // Clears the highlight on the previously selected page, if that page is still
                // attached to the pager.
                if (previousPosition != -1) {
                    RelativeLayout previousView = (RelativeLayout) savedCardPager.findViewWithTag(previousPosition);
                    if (previousView != null) {
                        previousView.findViewById(R.id.highlight_view_saved_card).setVisibility(View.INVISIBLE);
                    }
                }
                final RelativeLayout currentView = (RelativeLayout) savedCardPager.findViewWithTag(currentPosition);
                // Selecting page 0 clears selectedOption and marks addCardSelected, which makes
                // proceed open the add-card screen.
                if (currentPosition == 0) {
                    selectedOption = null;
                    addCardSelected = true;
                } else {
                    // Page p maps to cardOptions index p - 1: page 2 selects the second saved
                    // card, index 1.
                    selectedOption = cardOptions.get(cardIndex);
                    addCardSelected = false;
                }

                if (currentView != null) {
                    currentView.findViewById(R.id.highlight_view_saved_card).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAddCardClicked() {
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            // Opens the add-card screen as an add-money flow for the same amount, using fragment
            // code 1 rather than the 11 used for CVV entry.
            Fragment fragment = AddCardFragment.newInstance("trans_add_money", amount, false, false, false, false);
            callbacks.addFragment(fragment, 1);
        }
    }

    @Override
    public void showNoInternetMessage() {
        // Only while the fragment is attached.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
        }
    }
}
