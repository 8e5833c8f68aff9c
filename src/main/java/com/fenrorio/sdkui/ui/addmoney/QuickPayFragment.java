/*
 * Runs a quick-pay screen that pays a fixed amount from a wallet balance, a saved card, net
 * banking, or a split of the wallet with a card or bank. onCreateView builds the views, asks the
 * presenter for a payment distribution, applies the PPConfig section switches and starts user
 * verification. The presenter then reports back through the view callbacks: onUserLinked loads
 * payment options, and populateOptions works out the wallet balances, fills the card pager and,
 * after a short delay, locks or unlocks the wallet and opens a section. The shared fields
 * walletBalance, walletAmount, usingCitrusCash and remainingAmount drive both the section header
 * texts and which pay method the pay button picks. Wallet and split payment results are held and
 * handed to the host activity in onResume.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.citrus.sdk.BankCID;
import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.PaymentDistribution;
import com.citrus.sdk.TransactionResponse;
import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.login.AccessType;
import com.citrus.sdk.login.CitrusLoginApi;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.CitrusCash;
import com.citrus.sdk.payment.MVCOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.mvp.NetbankingView;
import com.fenrorio.sdkui.presenter.WalletPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.activities.CitrusUIActivity;
import com.fenrorio.sdkui.ui.adapters.BankListAdapter;
import com.fenrorio.sdkui.ui.adapters.CardPageTransformer;
import com.fenrorio.sdkui.ui.adapters.PagerContainer;
import com.fenrorio.sdkui.ui.adapters.SavedCardPagerAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.CitrusFlowManager;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PPConfig;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.ResultModel;
import com.fenrorio.sdkui.ui.widgets.AutoFitRecyclerView;
import com.fenrorio.sdkui.ui.widgets.CirclePageIndicator;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.WrapContentHeightViewPager;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the headers and the pay button, as the view the
 * WalletPresenter reports to, and as the listener for the inline bank grid, the card pager and the
 * bank list dialog.
 */
public class QuickPayFragment extends Fragment implements View.OnClickListener,NetbankingView, BankListAdapter.BankSelectionListener, SavedCardPagerAdapter.CardPagerListener, BankListDialog.BankSelectionListener {
	
	/**
	 * Bundle keys that newInstance writes and onCreate reads; both must use the same strings.
	 */
	private static final String ARG_PARAM_EMAIL = "email";
	private static final String ARG_PARAM_PHONE = "mobile";
	private static final String ARG_PARAM_AMOUNT = "payAmount";


	/**
	 * payAmount is kept as a string: onCreateView normalises it once, and every later comparison
	 * parses it again with Double.valueOf.
	 */
	private String email;
	private String mobile;
	private String payAmount;

	private TextView  walletDetailsToggle;
	private ExpandableLinearLayout savedCardsLayout,savedBanksLayout;
	private ExpandableRelativeLayout walletDetailsLayout;
	private View rootView;
	private RelativeLayout walletHeaderLayout;
	private RelativeLayout cardHeaderLayout;
	private RelativeLayout merchantWalletLayout;
	private TextView merchantBalanceLabel;
	private TextView merchantBalance;
	private RelativeLayout citrusWalletLayout;
	private TextView citrusBalanceLabel;
	private TextView citrusBalance;
	private ExpandableRelativeLayout savedCardsHeaderLayout,savedBanksHeaderLayout;
	private RelativeLayout netBankHeaderLayout;
	private TextView cardHeaderText;
	private TextView netBankingHeaderText;
	private CustomDrawableTextView payButton;
	AppCompatCheckBox walletCheckBox;
	/**
	 * Set only by setWalletAvailable, and forced to false in populateOptions when PPConfig
	 * disables the wallet.
	 */
	private boolean walletEnabled;
	/**
	 * Keeps savedBanksLayout.initLayout from running more than once when populateOptions runs
	 * again after a wallet login.
	 */
	private boolean layoutInitialized;
	/**
	 * True when there are no saved cards or the pager sits on position 0; the pay paths then open
	 * the add-card screen instead of asking for a card.
	 */
	private boolean noCards;
	/**
	 * Saved cards in the order they are received; pager position p maps to index p-1 of this list.
	 */
	private List<PaymentOption> cardOptions;
	private Animation fadeInAnimation, fadeOutAnimation;
	ImageView savedBankIcon,savedCardIcon;
	private LinearLayout savedCardLayout;
	private WrapContentHeightViewPager cardPager;
	private CirclePageIndicator pageIndicator;
	private CardView addNewCardView;
	private TextView addNewCardText;
	private WalletPresenter presenter;
	private PaymentScreenCallbacks callbacks;
	/**
	 * Sum of the MVC and citrus cash parts applied when MVC alone does not cover the amount; stays
	 * 0 when MVC covers it or there is no MVC option.
	 */
	private double walletAmount=0.0;
	/**
	 * Set true only when the MVC part and the citrus cash part together still fall short of
	 * payAmount.
	 */
	private boolean usingCitrusCash = false;
	private BankListAdapter bankAdapter;
	/**
	 * Mirrors the wallet checkbox through its change listener, and is read again from the checkbox
	 * when the pay button is clicked.
	 */
	private boolean useWallet;
	private BankCID selectedBank;
	private PaymentOption selectedOption;
	/**
	 * True when the citrus cash or the MVC balance is above zero; pay-by-wallet paths require it.
	 */
	private boolean hasBalance;
	private boolean citrusCashAvailable;
	private boolean mvcAvailable;
	private PaymentDistribution paymentDistribution;
	private TextView savedCardHeaderText;
	private TextView savedBankHeaderText;
	/**
	 * Running total of both wallet balances added in populateOptions; resetWalletState sets it
	 * back to zero before a new verification.
	 */
	double walletBalance=0.0;
	/**
	 * Part of payAmount left for a card or bank after the wallet; shown in the header of whichever
	 * section is expanded.
	 */
	private double remainingAmount=0.0;
	/**
	 * Last pager position handled by onSelectionChanged, or -1 before the first selection, so
	 * there is no previous highlight to clear.
	 */
	private int selectedPage=-1;
	LinearLayout walletBalanceLayout;
	LinearLayout savedCardContainer;
	LinearLayout savedBanksContainer;
	/**
	 * Payment results are stored here instead of being delivered at once; onResume hands over one
	 * of them and clears its flag.
	 */
	private ResultModel walletPaymentResult;
	private boolean hasWalletPaymentResult;
	private boolean hasSplitPaymentResult;
	private ResultModel splitPaymentResult;
	/**
	 * Elapsed-realtime stamps used to drop repeated taps: 1000 ms for the pay button, 1500 ms for
	 * "view more".
	 */
	private long lastPayClickTime=0;
	private long lastClickTime=0;

	public QuickPayFragment() {

	}

	/**
	 * Packs the three values into the arguments Bundle so they survive fragment re-creation;
	 * onCreate reads them back.
	 */
	public static QuickPayFragment newInstance(String email,String mobilenumber,String amount) {
		QuickPayFragment fragment = new QuickPayFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM_EMAIL, email);
		args.putString(ARG_PARAM_PHONE, mobilenumber);
		args.putString(ARG_PARAM_AMOUNT, amount);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the three fields stay null, and onCreateView would then fail when it
		// parses payAmount.
		if (getArguments() != null) {
			email = getArguments().getString(ARG_PARAM_EMAIL);
			mobile = getArguments().getString(ARG_PARAM_PHONE);
			payAmount =getArguments().getString(ARG_PARAM_AMOUNT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_quick_pay, container, false);
		// payAmount must parse as a number here; the normalised string is what the labels, the
		// Amount objects and all later comparisons use.
		payAmount=PaymentUtils.formatAmount(Double.valueOf(payAmount));
		presenter = new WalletPresenter(getActivity(), this, CitrusClient.getInstance(getActivity()));
		hasBalance=false;
		hasWalletPaymentResult=false;
		// initViews must run first because hideCardSection, setupPager, setupListeners and
		// setupSections all use the view fields it assigns.
		initViews();
		hideCardSection();
		setupPager();
		setupListeners();
		// The distribution arrives later through setPaymentDistribution or
		// clearPaymentDistribution, and payWithWallet reads it when one is present.
		presenter.fetchPaymentDistribution(new Amount(payAmount));
		setupSections();
		return rootView;
	}

	/**
	 * Each PPConfig switch hides its container and greys or re-enables its header, and only when
	 * at least one section is left does it go on to verify the user.
	 */
	private void setupSections(){
		PPConfig ppConfig=PPConfig.getInstance();
		if(ppConfig.isDisableNetBanking()){
			savedBanksContainer.setVisibility(View.GONE);
			disableNetBanking();
		}else{
			savedBanksContainer.setVisibility(View.VISIBLE);
			enableNetBanking();
		}
		if(ppConfig.isDisableWallet()){
			walletBalanceLayout.setVisibility(View.GONE);
			disableWallet();
		}else{
			walletBalanceLayout.setVisibility(View.VISIBLE);
			enableWallet();
		}
		if(ppConfig.isDisableSavedCards()){
			savedCardContainer.setVisibility(View.GONE);
			disableSavedCards();
		}else{
			savedCardContainer.setVisibility(View.VISIBLE);
			enableSavedCards();
		}

		// When all three sections are disabled there is nothing to pay with, so after 300 ms a
		// dialog is shown whose dismissal leaves the screen.
		if(ppConfig.isDisableWallet()&&ppConfig.isDisableSavedCards()&&ppConfig.isDisableNetBanking()){
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					showSingleButtonDialog(getString(R.string.quickpay_msg_all_section_disabled));
				}
			}, 300);
		}else{
			showStatusMessage(R.string.progress_msg_verifying_user_details);
			presenter.verifyUserDetails(email,mobile, payAmount);
		}
	}



	/**
	 * Both cancelling and pressing OK call onBackPressed 400 ms later, so this dialog always ends
	 * the screen.
	 */
	private void showSingleButtonDialog(String msg){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = View.inflate(getActivity(), R.layout.dialog_signle_button_layout, null);
		TextView title = (TextView) dialogView.findViewById(R.id.single_btn_dialog_header);
		TextView message = (TextView) dialogView.findViewById(R.id.single_btn_dialog_message);
		TextView successBnt = (TextView) dialogView.findViewById(R.id.single_btn_dialog_btn);
		title.setVisibility(View.GONE);
		message.setText(msg);
		successBnt.setText(getString(R.string.btn_ok));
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
		successBnt.setOnClickListener(new View.OnClickListener() {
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
		// The window is made transparent so that the rounded white background set on dialogView is
		// what shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
		PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
		dialog.setContentView(dialogView);
		dialog.show();
	}


	/**
	 * GONE removes the pager and indicator from the layout, while INVISIBLE keeps the add-card
	 * slot's space.
	 */
	private void hideCardSection(){
		savedCardLayout.setVisibility(View.GONE);
		addNewCardView.setVisibility(View.INVISIBLE);
		pageIndicator.setVisibility(View.GONE);
	}

	/**
	 * Used when there are no saved cards: the pager keeps its space but stays hidden, and only the
	 * add-card view shows.
	 */
	private void showAddCardOnly(){
		savedCardLayout.setVisibility(View.INVISIBLE);
		pageIndicator.setVisibility(View.INVISIBLE);
		addNewCardView.setVisibility(View.VISIBLE);
	}

	private void setupListeners() {
		addNewCardText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment is detached or the activity is
				// finishing; the check avoids touching callbacks then.
				if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
					onAddCardClicked();
				}
			}
		});
		walletDetailsToggle.setOnClickListener(this);
		cardHeaderLayout.setOnClickListener(this);
		netBankHeaderLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		// The change listener also fires on programmatic setChecked calls, so useWallet follows
		// every change; the click listener below runs only for user taps and updates the headers.
		walletCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				useWallet=isChecked;

			}
		});
		walletCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCompatCheckBox cb = (AppCompatCheckBox) v;
				boolean isChecked = cb.isChecked();
				updateWalletUsage(isChecked);
			}
		});
		walletHeaderLayout.setOnClickListener(this);

		cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
                    // Handling runs 200 ms after the selection, and selectedPage is updated only
                    // after onSelectionChanged, so the call gets the previous page as lastIndex.
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSelectionChanged(position,selectedPage);
                            selectedPage = position;
                        }
                    }, 200);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


	}

	/**
	 * Recomputes remainingAmount and the header labels when the wallet is turned on or off. For
	 * example, with payAmount 500, walletBalance 300 and usingCitrusCash false, remainingAmount
	 * becomes 200 and the headers say to pay the balance; with walletBalance 600 the wallet covers
	 * all of it and the plain labels return.
	 */
	private void updateWalletUsage(boolean isChecked){
		if (isChecked) {
			merchantBalance.setVisibility(View.VISIBLE);
			citrusBalance.setVisibility(View.VISIBLE);
			// When citrus cash is part of the split, walletAmount is the amount the wallet can
			// actually cover; if it is 0, the full amount stays payable.
			if(usingCitrusCash){
				if(walletAmount!=0.0){
					remainingAmount = Double.valueOf(payAmount)-walletAmount;
					updateHeaderAmounts(remainingAmount, true);
				}else{
					remainingAmount=Double.valueOf(payAmount);
					updateHeaderAmounts(remainingAmount, false);
				}
			}else{
				if (Double.compare(Double.valueOf(payAmount), walletBalance)>0) {
					remainingAmount = Double.valueOf(payAmount)-walletBalance;
					updateHeaderAmounts(remainingAmount, true);
				}else{
					netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
					cardHeaderText.setText(getString(R.string.label_credit_debit_header));
					savedBankHeaderText.setText(getString(R.string.label_pay_using));
					savedCardHeaderText.setText(getString(R.string.label_pay_using));
				}
			}

		} else {
			// When unchecked, the balance breakdown stays visible only in the case where citrus
			// cash is used but contributes nothing.
			boolean visibility=(usingCitrusCash&&Double.compare(walletAmount,0.0)==0);
			merchantBalance.setVisibility(visibility?View.VISIBLE:View.GONE);
			citrusBalance.setVisibility(visibility?View.VISIBLE:View.GONE);
			savedBankHeaderText.setText(getString(R.string.label_pay_using));
			savedCardHeaderText.setText(getString(R.string.label_pay_using));
			remainingAmount=Double.valueOf(payAmount);
			// Only the expanded section shows an amount; the other header goes back to its plain
			// label.
			if(savedCardsLayout.isExpanded()){
				netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
				cardHeaderText.setText(getString(R.string.label_credit_debit_rs, PaymentUtils.formatAmount(remainingAmount)));

			}else if(savedBanksLayout.isExpanded()){
				cardHeaderText.setText(getString(R.string.label_credit_debit_header));
				netBankingHeaderText.setText(getString(R.string.label_netBanking_rs, PaymentUtils.formatAmount(remainingAmount)));
			}
			// Turning the wallet off also collapses the wallet details if they are open.
			if(walletDetailsLayout.isExpanded()){
				walletDetailsLayout.toggle();
			}
		}
		
	}

	/**
	 * Puts remainingAmount into the header of the expanded section; is_wallet chooses between the
	 * "pay balance using" and "pay using" labels for both saved sections.
	 */
	private void updateHeaderAmounts(final double remainingAmount,boolean is_wallet){
		if(savedCardsLayout.isExpanded()){
			netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
			cardHeaderText.setText(getString(R.string.label_credit_debit_rs, PaymentUtils.formatAmount(remainingAmount)));
		}else if(savedBanksLayout.isExpanded()){
			cardHeaderText.setText(getString(R.string.label_credit_debit_header));
			netBankingHeaderText.setText(getString(R.string.label_netBanking_rs, PaymentUtils.formatAmount(remainingAmount)));
		}
		if(is_wallet){
			savedBankHeaderText.setText(getString(R.string.label_pay_balance_using));
			savedCardHeaderText.setText(getString(R.string.label_pay_balance_using));
		}else{
			savedBankHeaderText.setText(getString(R.string.label_pay_using));
			savedCardHeaderText.setText(getString(R.string.label_pay_using));

		}

	}

	/**
	 * The wallet listener switches the details toggle text, and the two section listeners fade
	 * their tick icons and rewrite the header amounts. Their name strings must match the ones
	 * SectionExpandListener compares against.
	 */
	private void setExpandListeners() {
		walletDetailsLayout.setListener(new SectionExpandListener(walletDetailsToggle));
		savedCardsLayout.setListener(new SectionExpandListener(savedCardIcon,"saved_Cards"));
		savedBanksLayout.setListener(new SectionExpandListener(savedBankIcon,"saved_banks"));

	}

	private void initViews() {
		walletBalanceLayout=(LinearLayout) rootView.findViewById(R.id.layout_wallet_view_user_balance);
		savedCardContainer=(LinearLayout) rootView.findViewById(R.id.layout_wallet_view_saved_card);
		savedBanksContainer=(LinearLayout) rootView.findViewById(R.id.layout_wallet_view_saved_banks);
		savedCardHeaderText=(TextView) rootView.findViewById(R.id.label_saved_card_header);
		savedBankHeaderText=(TextView) rootView.findViewById(R.id.label_saved_bank_header);
		TextView balance=(TextView) rootView.findViewById(R.id.quick_pay_balance);
		payButton=(CustomDrawableTextView) rootView.findViewById(R.id.btn_pay_quick_pay);
		balance.setText(getString(R.string.quick_pay_amount,payAmount));
		payButton.setText(getString(R.string.quick_pay_amount_now));
		savedBankIcon=(ImageView) rootView.findViewById(R.id.saved_bank_option_enable);
		savedBankIcon.setVisibility(View.INVISIBLE);
		savedBankIcon.setOnClickListener(this);
		savedCardIcon=(ImageView) rootView.findViewById(R.id.saved_card_option_enable);
		savedCardIcon.setVisibility(View.INVISIBLE);
		savedCardIcon.setOnClickListener(this);
		cardHeaderText=(TextView) rootView.findViewById(R.id.header_credit_debit_section);
		cardHeaderText.setOnClickListener(this);
		netBankingHeaderText=(TextView) rootView.findViewById(R.id.header_net_banking_section);
		netBankingHeaderText.setOnClickListener(this);
		// One drawable is shared by both tick icons; a LightingColorFilter with the primary colour
		// as both multiply and add tints it in that colour.
		Drawable doneIcon=ContextCompat.getDrawable(getActivity(),R.drawable.ic_done_black_24dp);
		doneIcon.setColorFilter(new LightingColorFilter(PaymentUtils.getPrimaryColor(getActivity()),PaymentUtils.getPrimaryColor(getActivity())));
		savedCardIcon.setImageDrawable(doneIcon);
		savedBankIcon.setImageDrawable(doneIcon);
		fadeInAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
		fadeOutAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
		// setFillAfter keeps the final alpha after each fade ends, so a tick stays shown or hidden
		// until the next animation.
		fadeInAnimation.setFillAfter(true);
		fadeOutAnimation.setFillAfter(true);
		savedCardsHeaderLayout=(ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout2_header);
		savedBanksHeaderLayout=(ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout3_header);
		// Each expandable layout is toggled once right after lookup, which flips its starting
		// state from the layout resource; later code checks isExpanded() rather than assuming a
		// state.
		savedCardsHeaderLayout.toggle();
		savedBanksHeaderLayout.toggle();
		savedBanksLayout=(ExpandableLinearLayout) rootView.findViewById(R.id.expandableLayout3);
		savedBanksLayout.toggle();
		walletDetailsToggle = (TextView) rootView.findViewById(R.id.tv_show_wallet_details);
		walletDetailsLayout = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout1);
		walletDetailsLayout.toggle();
		walletCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_citrus_wallet);
		walletHeaderLayout=(RelativeLayout) rootView.findViewById(R.id.layout_wallet_view_user_balance_header);
		cardHeaderLayout=(RelativeLayout) rootView.findViewById(R.id.layout_cardView_header);
		netBankHeaderLayout=(RelativeLayout) rootView.findViewById(R.id.layout_netBankView_header);
		savedCardsLayout=(ExpandableLinearLayout) rootView.findViewById(R.id.expandableLayout2);
		savedCardsLayout.toggle();
		savedCardLayout=(LinearLayout) rootView.findViewById(R.id.saved_card_layout);
		PagerContainer mContainer=(PagerContainer) rootView.findViewById(R.id.container_pager_saved_card);
		mContainer.setBackgroundColor(Color.WHITE);
		cardPager=(WrapContentHeightViewPager) rootView.findViewById(R.id.viewpager_saved_card);
		cardPager.setBackgroundColor(Color.WHITE);
		pageIndicator=(CirclePageIndicator) rootView.findViewById(R.id.indicator_pager_saved_card);
		addNewCardView=(CardView) rootView.findViewById(R.id.add_new_card_itemView);
		addNewCardText=(TextView) rootView.findViewById(R.id.add_new_card);
		merchantWalletLayout=(RelativeLayout) rootView.findViewById(R.id.user_merchant_wallet_layout);
		merchantBalanceLabel=(TextView) rootView.findViewById(R.id.merchant_balance_label);
		merchantBalance=(TextView) rootView.findViewById(R.id.merchant_balance);
		citrusWalletLayout=(RelativeLayout) rootView.findViewById(R.id.user_citrus_wallet_layout);
		citrusBalanceLabel=(TextView) rootView.findViewById(R.id.citrus_balance_label);
		citrusBalance=(TextView) rootView.findViewById(R.id.citrus_balance);
        // A disabled checkbox is tinted light grey and an enabled one the activity's primary
        // colour; the cast requires the host to be a CitrusUIActivity.
        walletCheckBox.setSupportButtonTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                },
                new int[]{
                        Color.LTGRAY,
						((CitrusUIActivity)getActivity()).getPrimaryColor()
                }
        ));
		AutoFitRecyclerView recyclerView = (AutoFitRecyclerView) rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		// A fixed list of seven banks fills the grid; a tap is reported to
		// onBankSelected(BankCID), which only records the choice.
		ArrayList<BankCID> banks = new ArrayList<>();
		banks.add(BankCID.AXIS);
		banks.add(BankCID.ICICI_BANK);
		banks.add(BankCID.HDFC_BANK);
		banks.add(BankCID.UNION_BANK_OF_INDIA);
		banks.add(BankCID.KOTAK_MAHINDRA_BANK);
		banks.add(BankCID.FEDERAL_BANK);
		banks.add(BankCID.SBI_BANK);
		bankAdapter = new BankListAdapter(getActivity(), banks, this);
		recyclerView.setAdapter(bankAdapter);
	}


	/**
	 * Keeps three pages off screen on each side and uses a small negative margin so neighbouring
	 * cards overlap, with CardPageTransformer drawing them. Any exception is logged, not thrown.
	 */
	private void setupPager() {
		try {
			cardPager.setOffscreenPageLimit(3);
			cardPager.setClipChildren(false);
			cardPager.setPageMargin(-5);
			cardPager.setPageTransformer(true, new CardPageTransformer());
		} catch (Exception e) {
			AppLogger.getInstance().logException("Exception",e);
		}
	}


	/**
	 * The host context must implement PaymentScreenCallbacks, otherwise attaching fails with a
	 * ClassCastException naming the context.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			callbacks = (PaymentScreenCallbacks) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement PaymentScreenCallbacks");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; every callbacks use behind an isAdded guard relies on this.
		callbacks = null;
	}

	@Override
	public void onBankSelected(final NetbankingOption netBankingOption,final boolean useCash) {
		if(((BaseActivity)getActivity()).isNetworkAvailable(getActivity())){
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					double balance=(walletAmount!=0.0&&usingCitrusCash)?walletAmount:walletBalance;
					if(useCash){
						Amount amount=new Amount(payAmount);
						payWalletWithBank(amount, netBankingOption, balance);
					}else{
						payNetBanking(netBankingOption);
					}
				}
			},200);
		}else{
			showNoInternetMessage();
		}
	}

	@Override
	public void onBankSelected(BankCID bankCID) {
		selectedBank=bankCID;
	}


	@Override
	public void onViewMoreClicked() {
		//Prevent multiple clicks
		if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if(((BaseActivity)getActivity()).isNetworkAvailable(getActivity())) {
			// When the wallet is on and the bank header shows the plain label without an amount,
			// the user is asked to confirm first; Proceed then unchecks the wallet before the bank
			// list opens.
			if(useWallet&&netBankingHeaderText.getText().equals(getActivity().getString(R.string.label_netBanking_header))){
				showProceedDialog();
			}else{
				showBankListDialog();
			}
		}else{
			showNoInternetMessage();
		}

	}


	private void showProceedDialog(){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = View.inflate(getActivity(), R.layout.dialog_dual_button_layout, null);
		TextView okBnt = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_btn_positive);
		TextView cancelBnt = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_btn_negative);
		TextView message = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_message);
		okBnt.setText(getString(R.string.btn_proceed));
		cancelBnt.setText(getString(R.string.btn_cancel));
		message.setText(getString(R.string.msg_click_more_validation));
		okBnt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// After dismissal the checkbox is unchecked and updateWalletUsage(false) is called
				// by hand, because the click listener that normally calls it does not fire for
				// setChecked.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						walletCheckBox.setChecked(false);
						updateWalletUsage(false);
						showBankListDialog();
					}
				}, 400);
			}
		});
		cancelBnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
		PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(), R.color.citrus_white), dialogView, getActivity());
		dialog.setContentView(dialogView);
		dialog.show();
	}




	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Dispatches on the view id, since one listener serves the wallet, card, bank and pay
		// controls.
		if (id == R.id.tv_show_wallet_details) {
			walletDetailsLayout.toggle();
		} else if (id == R.id.layout_wallet_view_user_balance_header) {
			if(!walletEnabled){
				// When the wallet is not enabled, tapping its header starts linking the user
				// instead of expanding the details.
				startLogin(12120);
			}else{
				walletDetailsLayout.toggle();
			}
		} else if (id == R.id.layout_cardView_header
				|| id == R.id.saved_card_option_enable
				|| id == R.id.header_credit_debit_section) {
			// The card and bank sections are kept exclusive: opening one first closes the other if
			// it is open.
			if(savedBanksLayout.isExpanded()){
				toggleBankSection();
			}
			toggleSections();
		} else if (id == R.id.layout_netBankView_header
				|| id == R.id.saved_bank_option_enable
				|| id == R.id.header_net_banking_section) {
			if(savedCardsLayout.isExpanded()){
				toggleSections();
			}
			toggleBankSection();
		} else if (id == R.id.btn_pay_quick_pay) {
			//Prevent multiple clicks
			if (SystemClock.elapsedRealtime() - lastPayClickTime < 1000){
				return;
			}
			lastPayClickTime = SystemClock.elapsedRealtime();

			if(((BaseActivity)getActivity()).isNetworkAvailable(getActivity())) {
				Amount amount=new Amount(payAmount);
				// Same choice as in onBankSelected: walletAmount when citrus cash is part of the
				// split and nonzero, else the full walletBalance.
				double balance=(walletAmount!=0.0&&usingCitrusCash)?walletAmount:walletBalance;
				if(walletEnabled){
					useWallet=walletCheckBox.isChecked();
					if(hasBalance&&useWallet){
						// A wallet that strictly exceeds the amount pays everything. Otherwise the
						// expanded section adds a card or bank: with payAmount 500 and balance 300
						// with cards open, payWalletWithCard runs. With balance exactly 500 and no
						// section open, it falls through to payWithWallet, which accepts an equal
						// balance.
						if((balance!=0.0)&&(balance>Double.valueOf(payAmount))){
							payWithWallet(amount,balance);
						}else {
							if(savedCardsLayout.isExpanded()){
								payWalletWithCard(amount,balance);
							}else if(savedBanksLayout.isExpanded()){
								payWalletWithBank(amount, selectedNetBankingOption(),balance);
							}else{
								payWithWallet(amount,balance);
							}
						}
					}else{
						// Without wallet use, the expanded section alone decides the method; with
						// none expanded, the user is asked to pick one.
						if(savedCardsLayout.isExpanded()){
							payWithCard(amount);
						}else if(savedBanksLayout.isExpanded()){
							payNetBanking( selectedNetBankingOption());
						}else{
							MessageUtils.showShortMessage(getActivity(), "Please Select the option to Pay", false);
						}
					}
				}else{
					if(savedCardsLayout.isExpanded()){
						payWithCard(amount);
					}else if(savedBanksLayout.isExpanded()){
						payNetBanking( selectedNetBankingOption());
					}else{
						MessageUtils.showShortMessage(getActivity(), "Please Select the option to Pay", false);
					}
				}

			}else{
				showNoInternetMessage();
			}


		}
		
	}


	/**
	 * The bank body and its header layout always toggle together so their states stay paired.
	 */
	private void toggleBankSection(){
		savedBanksLayout.toggle();
		savedBanksHeaderLayout.toggle();
	}


	/**
	 * A null option means no bank was chosen, so a prompt is shown instead of starting a payment.
	 */
	private void payNetBanking(NetbankingOption netbankingOption) {
		if(netbankingOption!=null){
			presenter.payUsingNetBanking(netbankingOption);
		}else{
			MessageUtils.showShortMessage(getActivity(), "Please Select Bank first", false);
		}
	}


	/**
	 * A selected card that has one-tap enabled or is Maestro goes straight to the host. Any other
	 * card pushes a CVV entry fragment with code 11 and deferredPayment false. With no saved
	 * cards, or the pager on position 0, the add-card screen opens instead.
	 */
	private void payWithCard(Amount amount){
		boolean deferredPayment=false;
		if(selectedOption!=null){
			CardOption card= (CardOption) selectedOption;
			boolean isOneTapEnabled=CitrusClient.getInstance(getActivity()).isOneTapPaymentEnabledForCard(card);
			if (isOneTapEnabled || card.getCardScheme() == CardOption.CardScheme.MAESTRO) {
				callbacks.onCardOptionSelected(card);
			} else {
				String amountText = String.format(getString(R.string.load_amount_string), amount.getValueAsFormattedDouble("#.##"));
				Fragment fragment=CvvEntryFragment.newCardInstance(selectedOption, amount, amountText, useWallet, deferredPayment, true,"trans_quick_pay");
				callbacks.addFragment(fragment, 11);
			}
		} else if(noCards) {
			onAddCardClicked();
		} else if(cardOptions!=null&&cardOptions.size()==0) {
			onAddCardClicked();
		}else{
			MessageUtils.showShortMessage(getActivity(), "Please Select card first", false);
		}
	}


	/**
	 * Pays from the wallet only if the balance is nonzero and at least payAmount. It uses the
	 * distribution's availability flags when fetched, else the ones populateOptions computed.
	 */
	private void payWithWallet(Amount amount, double balance) {
		if(PPConfig.getInstance().isDisableWallet()){
			MessageUtils.showShortMessage(getActivity(), "Selected Section is Disable for Payment", false);
		}else{
			if((balance!=0.0)&&(balance>=Double.valueOf(payAmount))){
				if(paymentDistribution!=null){
					presenter.payUsingWallet(amount, paymentDistribution.isCitrusCashAvailable(), paymentDistribution.isMVCAvailable());
				}else{
					presenter.payUsingWallet(amount,citrusCashAvailable,mvcAvailable);
				}
			}else{
				MessageUtils.showShortMessage(getActivity(), "Wallet Doesn't have sufficient balance to pay", false);
			}
		}
	}
	/**
	 * With a chosen bank, the wallet and bank split the payment. With no bank, the split goes
	 * ahead without one only if the wallet strictly exceeds the amount.
	 */
	private void payWalletWithBank(Amount amount, NetbankingOption netbankingOption,double balance) {
		if(netbankingOption!=null){
			presenter.payUsingSplit(amount, CitrusFlowManager.billGenerator, netbankingOption,useWallet,useWallet);
		}else{
			if((balance!=0.0)&&(balance>Double.valueOf(payAmount))){
				presenter.payUsingSplit(amount, CitrusFlowManager.billGenerator, null,useWallet,useWallet);
			}else{
				MessageUtils.showShortMessage(getActivity(), "Wallet Doesn't have sufficient balance to pay \n Please Select Bank first", false);
			}
		}
	}
	/**
	 * The card counterpart of payWalletWithBank, with deferredPayment true. One-tap and Maestro
	 * cards start the split directly; other cards go through CVV entry, with the flag after
	 * deferredPayment set to false, unlike payWithCard.
	 */
	private void payWalletWithCard(Amount amount,double balance) {
		boolean deferredPayment=true;
		if(selectedOption!=null){
			CardOption card= (CardOption) selectedOption;
            boolean isOneTapEnabled=CitrusClient.getInstance(getActivity()).isOneTapPaymentEnabledForCard(card);
            if (isOneTapEnabled || card.getCardScheme() == CardOption.CardScheme.MAESTRO) {
				presenter.payUsingSplit(new Amount(payAmount), CitrusFlowManager.billGenerator, card, useWallet, useWallet);
			} else {
				String amountText = String.format(getString(R.string.load_amount_string), amount.getValueAsFormattedDouble("#.##"));
				Fragment fragment=CvvEntryFragment.newCardInstance(selectedOption, amount, amountText, useWallet, deferredPayment, false,"trans_quick_pay");
				callbacks.addFragment(fragment, 11);
			}
		}else if(noCards) {
			onAddCardClicked();
		} else{
			if((balance!=0.0)&&(balance>Double.valueOf(payAmount))){
				presenter.payUsingSplit(new Amount(payAmount), CitrusFlowManager.billGenerator, null, useWallet, useWallet);
			}else{
				MessageUtils.showShortMessage(getActivity(), "Wallet Doesn't have sufficient balance to pay", false);
			}
		}
	}




	/**
	 * Builds a fresh option from the recorded bank's name and CID; with no bank recorded, it shows
	 * a prompt and returns null.
	 */
	private NetbankingOption selectedNetBankingOption(){
		NetbankingOption netbankingOption=null;
		if(selectedBank!=null){
			netbankingOption=new NetbankingOption(selectedBank.getName(),selectedBank.getCID());
		}else{
			MessageUtils.showShortMessage(getActivity(), "Please Select bank first", false);
		}
		return netbankingOption;
	}


	/**
	 * The target fragment with code 4889 lets the dialog call back into this fragment's
	 * onBankSelected; the checkbox state tells it whether to offer the wallet.
	 */
	public void showBankListDialog() {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			BankListDialog bankListDialog = BankListDialog.newInstance("trans_quick_pay", payAmount, walletCheckBox.isChecked());
			bankListDialog.setTargetFragment(this, 4889);
			bankListDialog.show(getFragmentManager(), "DialogBankListFragment $ ");
		}
	}
	@Override
	public void onPaymentOptionsLoaded(final List<PaymentOption> paymentOptions) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			if (paymentOptions != null && paymentOptions.size() > 0) {
				populateOptions(paymentOptions);
				}else {
					dismissProgress();
					showSingleButtonDialog(getString(R.string.label_something_went_wrong));
			}
		}
	}

	/**
	 * Sorts the options, computes the wallet split and labels, sets up the card pager, and then
	 * posts the wallet lock and section expansion. Because walletBalance is added to, it relies on
	 * resetWalletState before any repeat call.
	 */
	private void populateOptions(List<PaymentOption> paymentOptions){
		cardOptions=new ArrayList<>();
		CitrusCash citrusCash = null;
		MVCOption mvcOption = null;

		// Cards keep their order. If several CitrusCash or MVC entries appear, the last one of
		// each kind wins.
		for (PaymentOption paymentOption : paymentOptions) {
			if (paymentOption instanceof CitrusCash) {
				citrusCash = (CitrusCash) paymentOption;
			} else if (paymentOption instanceof CardOption) {
				cardOptions.add(paymentOption);
			} else if (paymentOption instanceof MVCOption) {
				mvcOption = (MVCOption) paymentOption;
			}
		}
		// Both flags are reset first so that a source missing from this list cannot keep an
		// earlier true value.
		citrusCashAvailable=false;
		mvcAvailable=false;
		if (citrusCash != null) {
			Amount citrusBal = citrusCash.getMaxBalance();
			citrusBalanceLabel.setText(getString(R.string.citrus_balance_inner_label, PaymentUtils.formatAmount(citrusBal.getValueAsDouble())));
			walletBalance += citrusBal.getValueAsDouble();
			citrusCashAvailable=Double.compare( citrusBal.getValueAsDouble(), 0.0)>0;
		} else {
			citrusWalletLayout.setVisibility(View.GONE);
		}

		if (mvcOption != null) {
			Amount merchantBal = mvcOption.getMaxBalance();
			merchantBalanceLabel.setText(getString(R.string.merchant_balance_inner_label, "MVC", PaymentUtils.formatAmount(merchantBal.getValueAsDouble())));
			walletBalance += merchantBal.getValueAsDouble();
			mvcAvailable=Double.compare( merchantBal.getValueAsDouble(), 0.0)>0;
		} else {
			merchantWalletLayout.setVisibility(View.GONE);
		}
		if (!citrusCashAvailable && !mvcAvailable) {
			hasBalance=false;
		}else{
		hasBalance=true;
		walletAmount=0.0;
		usingCitrusCash=false;
		String citMessage = formatBalance(0.0);
		String merMessage = formatBalance(0.0);

		// MVC is applied before citrus cash. With payAmount 500, MVC 200 and citrus 100, both
		// parts are used, walletAmount is 300 and usingCitrusCash is true. With citrus 400, the
		// citrus line shows the 300 left and walletAmount stays 200. With MVC 500 or more, the
		// merchant line shows 500 and walletAmount stays 0.
		double amountPayable = Double.valueOf(payAmount);
		if (mvcOption != null) {
			double mvcAmount = mvcOption.getMaxBalance().getValueAsDouble();
			int compareValue = Double.compare(mvcAmount, amountPayable);
			if (compareValue < 0) {
				// The MVC part is passed through formatAmountFloor and parsed back, so
				// walletAmount holds the formatted value, not the raw balance.
				double amount = Double.valueOf(PaymentUtils.formatAmountFloor(mvcAmount));
				walletAmount += amount;
				usingCitrusCash=false;
				merMessage = formatBalance(amount);
				if (citrusCash != null) {
					double citrusAmount = citrusCash.getMaxBalance().getValueAsDouble();
					double amountLeft = amountPayable - amount;
					int compareCitrusValue = Double.compare(citrusAmount, amountLeft);
					if (compareCitrusValue < 0) {
						double citrusAmount1 = Double.valueOf(PaymentUtils.formatAmountFloor(citrusAmount));
						walletAmount += citrusAmount1;
						usingCitrusCash=true;
						citMessage = formatBalance(citrusAmount1);
					} else {
						citMessage = formatBalance(amountLeft);
					}
				}
			} else {
				merMessage = formatBalance(amountPayable);
				citMessage = formatBalance(0.0);
			}
			AppLogger.getInstance().logDebug("TotalPayable Amount : " +walletAmount);
		}
		merchantBalance.setText(merMessage);
		citrusBalance.setText(citMessage);
		showWalletBalance();

		// If the wallet is not enabled, its controls are made unclickable and unchecked and the
		// text turns dark grey, while the balances stay on show.
		if (!walletEnabled) {
			walletDetailsToggle.setClickable(false);
			walletCheckBox.setClickable(false);
			walletCheckBox.setChecked(false);
			walletCheckBox.setEnabled(false);
			walletCheckBox.setTextColor(Color.DKGRAY);
			citrusBalance.setTextColor(Color.DKGRAY);
			citrusBalanceLabel.setTextColor(Color.DKGRAY);
			merchantBalance.setTextColor(Color.DKGRAY);
			merchantBalanceLabel.setTextColor(Color.DKGRAY);
		} else {
			walletCheckBox.setClickable(true);
			walletDetailsToggle.setClickable(true);
			walletCheckBox.setEnabled(true);
			// With any wallet balance, the checkbox starts checked, and updateWalletUsage is
			// called directly because setChecked does not fire the click listener.
			if(walletBalance!=0.0){
				walletCheckBox.setChecked(true);
				updateWalletUsage(true);
			}
			walletCheckBox.setTextColor(Color.BLACK);
			citrusBalance.setTextColor(Color.BLACK);
			citrusBalanceLabel.setTextColor(Color.BLACK);
			merchantBalance.setTextColor(Color.BLACK);
			merchantBalanceLabel.setTextColor(Color.BLACK);
		}
		}

		enableSavedCards();
		enableNetBanking();

		//Without saved cards only the add card view is shown
		if(cardOptions.size()==0){
			showAddCardOnly();
			noCards=true;
		}else{
			SavedCardPagerAdapter cardAdapter = new SavedCardPagerAdapter(getActivity(), cardOptions, this);
			cardPager.setAdapter(cardAdapter);
			pageIndicator.setViewPager(cardPager);
			// onSelectionChanged treats position 0 as no card, so starting at 1 selects the first
			// saved card.
			cardPager.setCurrentItem(1);
			pageIndicator.setVisibility(View.VISIBLE);
			savedCardLayout.setVisibility(View.VISIBLE);
			noCards=false;
		}


		// The card layout is re-measured on every load, since its content depends on the card
		// list; the bank layout is measured only once.
		savedCardsLayout.initLayout();
		if(!layoutInitialized){
			savedBanksLayout.initLayout();
			layoutInitialized=true;
		}
		// After 150 ms, progress is hidden and the expand listeners attached, then the wallet is
		// locked or unlocked. A zero balance locks it. A balance short of payAmount sets
		// remainingAmount and opens a section. Citrus cash that contributes nothing unchecks the
		// wallet and clears hasBalance.
		new Handler(Looper.myLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				setExpandListeners();
				if(walletEnabled){
					if(Double.compare(walletBalance, 0.0)<=0){
						disableWalletDetails();
						setWalletLocked(true);
						expandSections();
					}else{
						setWalletLocked(false);
						if(PPConfig.getInstance().isDisableWallet()){
							disableWallet();
							expandSections();
						}else{
							enableWallet();
						}
						if(usingCitrusCash){
							if(walletAmount!=0.0){
								if(Double.compare(walletAmount, Double.valueOf(payAmount))<0){
									remainingAmount = Double.valueOf(payAmount)-walletAmount;
									expandSections();
								}
							}else{
								remainingAmount=Double.valueOf(payAmount);
								walletCheckBox.setChecked(false);
								updateWalletUsage(false);
								hasBalance=false;
								expandSections();
							}
						}else{
							if (Double.compare(walletBalance, Double.valueOf(payAmount))<0) {
								remainingAmount = Double.valueOf(payAmount)-walletBalance;
								expandSections();
							}
						}
						AppLogger.getInstance().logDebug("amount_diff : " + remainingAmount);
					}

				}else{
					remainingAmount=Double.valueOf(payAmount);
					if(Double.compare(walletBalance, 0.0)<=0){
						setWalletLocked(true);
					}
					disableWalletDetails();
					expandSections();

				}
			}
		}, 150);

		// These assignments run before the posted runnable, so when the wallet is disabled in
		// config the runnable sees walletEnabled false and takes its else branch.
		if(PPConfig.getInstance().isDisableWallet()){
			walletEnabled=false;
			useWallet=false;

		}

	}

	/**
	 * Opens the card section if cards are allowed, otherwise the bank section if banks are
	 * allowed, and nothing when both are disabled.
	 */
	private void expandSections(){

		if(!PPConfig.getInstance().isDisableSavedCards()){
			savedCardsHeaderLayout.expand();
			savedCardsLayout.expand();
		}else if(!PPConfig.getInstance().isDisableNetBanking()){
			savedBanksLayout.expand();
			savedBanksHeaderLayout.expand();
		}

	}

	private String formatBalance(double balance) {
		return getString(R.string.rs_balance, PaymentUtils.formatAmount(balance));
	}


	/**
	 * Unlike toggleBankSection, this toggles the bank section only when saved cards are disabled
	 * in config.
	 */
	private void toggleSections() {

		if(!PPConfig.getInstance().isDisableSavedCards()){
			savedCardsHeaderLayout.toggle();
			savedCardsLayout.toggle();
		}else if(!PPConfig.getInstance().isDisableNetBanking()){
			savedBanksLayout.toggle();
			savedBanksHeaderLayout.toggle();
		}
	}

	/**
	 * Locking unchecks the checkbox with a zero label and collapses the details; unlocking checks
	 * it.
	 */
	private void setWalletLocked(boolean locked) {
		if (locked) {
			if(walletDetailsLayout.isExpanded()){
				walletDetailsLayout.toggle();
			}
			walletCheckBox.setChecked(false);
			// The checkbox label is set to a zero balance so that a locked wallet does not show an
			// old total.
			walletCheckBox.setText(getString(R.string.label_citrus_wallet_rs500, "0"));
			walletCheckBox.setEnabled(false);
			walletCheckBox.setClickable(false);
			walletDetailsToggle.setClickable(false);
		} else {
			walletCheckBox.setChecked(true);
			walletCheckBox.setEnabled(true);
			walletCheckBox.setClickable(true);
			walletDetailsToggle.setClickable(true);
		}
	}

	private void setViewAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	/**
	 * The checkbox label carries the combined walletBalance, so this must run after both balances
	 * have been added.
	 */
	private void showWalletBalance() {
		walletHeaderLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.citrus_white));
		walletCheckBox.setVisibility(View.VISIBLE);
		walletCheckBox.setText(getString(R.string.label_citrus_wallet_rs500, PaymentUtils.formatAmount(walletBalance)));
		walletDetailsToggle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPaymentOptionsError(CitrusError error) {
		handleError(error);
	}

	/**
	 * Any error greys out all three sections and shows the error's message.
	 */
	private void handleError(CitrusError error) {
		disableSavedCards();
		disableWallet();
		disableNetBanking();
		MessageUtils.showShortMessage(getActivity(), error.getMessage(), true);
	}

	/**
	 * Collapses the bank body but leaves its header layout as it is.
	 */
	private void disableNetBanking() {
		setViewAlpha(netBankHeaderLayout, 0.5f);
		if(savedBanksLayout.isExpanded()){
			savedBanksLayout.toggle();
		}
		netBankHeaderLayout.setClickable(false);
		netBankingHeaderText.setClickable(false);
		savedBankIcon.setClickable(false);
	}

	/**
	 * Leaves the checkbox's checked state alone; it only blocks taps and dims the header.
	 */
	private void disableWallet() {
		setViewAlpha(walletHeaderLayout, 0.5f);
		walletHeaderLayout.setClickable(false);
		walletDetailsToggle.setClickable(false);
		walletCheckBox.setClickable(false);
	}

	private void disableWalletDetails() {
		walletDetailsToggle.setClickable(false);
	}


	private void disableSavedCards() {
		setViewAlpha(cardHeaderLayout, 0.5f);
		if(savedCardsLayout.isExpanded()){
			savedCardsLayout.toggle();
		}
		cardHeaderLayout.setClickable(false);
		cardHeaderText.setClickable(false);
		savedCardIcon.setClickable(false);
	}

	private void enableSavedCards() {
		setViewAlpha(cardHeaderLayout, 1.0f);
		cardHeaderLayout.setClickable(true);
		cardHeaderText.setClickable(true);
		savedCardIcon.setClickable(true);
	}
	private void enableNetBanking() {
		setViewAlpha(netBankHeaderLayout, 1.0f);
		netBankHeaderLayout.setClickable(true);
		netBankingHeaderText.setClickable(true);
		savedBankIcon.setClickable(true);
	}

	private void enableWallet() {
		setViewAlpha(walletHeaderLayout, 1.0f);
		walletHeaderLayout.setClickable(true);
		walletDetailsToggle.setClickable(true);
		walletCheckBox.setClickable(true);
	}

	/**
	 * Builds a login request from the stored mobile and email with full access and no login
	 * dialog, and leaves the linking to the presenter.
	 */
	public void startLogin(int action) {

		AccessType accessType = AccessType.FULL;
		CitrusLoginApi citrusLoginApi = new CitrusLoginApi.Builder(getActivity())
				.mobile(mobile)
				.email(email)
				.accessType(accessType)
				.showLoginDialog(false)
				.build();

		presenter.linkUser(citrusLoginApi);
	}

	@Override
	public void showMessage(String message) {
		MessageUtils.showShortMessage(getActivity(),message,true);
	}


	@Override
	public void onWalletPaymentSuccess(TransactionResponse transactionResponse) {
		AppLogger.getInstance().logDebug("QuickPayFragment$ Success wallet payment" + transactionResponse.getMessage());
		walletPaymentResult=new ResultModel(null,transactionResponse);
		hasWalletPaymentResult=true;
	}

	@Override
	public void onWalletPaymentError(CitrusError error) {
		AppLogger.getInstance().logDebug("QuickPayFragment$ Could not process " + error.getMessage());
		MessageUtils.showMessage(getActivity(),error.getMessage(),true);

	}

	@Override
	public void onResume() {
		// A split payment result wins over a wallet payment result. Only one is shown per
		// resume, and the other keeps its flag for a later resume.
		super.onResume();
		if(hasSplitPaymentResult&&splitPaymentResult!=null){
			hasSplitPaymentResult=false;
			callbacks.deliverResult(splitPaymentResult, false, false);
		}else if(hasWalletPaymentResult&&walletPaymentResult!=null){
			hasWalletPaymentResult=false;
			callbacks.deliverResult(walletPaymentResult, false, false);
		}
	}

	@Override
	public void onMissingFields() {
		Toast.makeText(getActivity().getApplicationContext(),"Please Supply these feilds email, mobile, payAmount",Toast.LENGTH_SHORT).show();
		getActivity().finish();
	}

	@Override
	public void onUserLinked(Boolean linked) {
		if(isAdded()) {
			AppLogger.getInstance().logDebug("QuickPayFragment$ Link User success " + linked);
			presenter.loadPaymentOptions();
			((BaseActivity)getActivity()).isLoading = false;
		}
	}

	@Override
	public void onLinkFailed(CitrusError error) {
		if(isAdded()) {
			((BaseActivity)getActivity()).isLoading = false;
			AppLogger.getInstance().logDebug("QuickPayFragment$ Link User failure " + error.getMessage());
			handleError(error);
		}

	}

	@Override
	public void setWalletAvailable(boolean isWalletAvailable) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			walletEnabled=isWalletAvailable;
		}
	}

	@Override
	public void onSplitPaymentSuccess(TransactionResponse response) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			splitPaymentResult=new ResultModel(null,response);
			hasSplitPaymentResult=true;
		}
	}

	@Override
	public void onSplitPaymentError(CitrusError error) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			MessageUtils.showMessage(getActivity(), error.getMessage(), true);
		}
	}

	@Override
	public void onWalletLoginSuccess() {
		resetWalletState();
		showStatusMessage(R.string.progress_msg_verifying_user_details);
		presenter.verifyUserDetails(email,mobile, payAmount);
	}

	/**
	 * Collapses the card and bank sections, body and header alike, so the next load's
	 * expandSections starts from a closed state.
	 */
	private void resetWalletState(){
		walletBalance=0.0;
		walletCheckBox.setChecked(false);
		walletCheckBox.setEnabled(false);
		if(savedCardsLayout.isExpanded()){
			savedCardsLayout.toggle();
		}
		if(savedCardsHeaderLayout.isExpanded()){
			savedCardsHeaderLayout.toggle();
		}
		if(savedBanksLayout.isExpanded()){
			savedBanksLayout.toggle();
		}
		if(savedBanksHeaderLayout.isExpanded()){
			savedBanksHeaderLayout.toggle();
		}
	}


	@Override
	public void onWalletLoginError(CitrusError error) {
		MessageUtils.showMessage(getActivity(), error.getMessage(), true);
	}

	@Override
	public void onWalletLoginCancelled() {
		if(getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					MessageUtils.showMessage(getActivity(), getString(R.string.error_msg_operation_canceled), true);
				}
			}, 200);

		}

	}

	@Override
	public void clearPaymentDistribution(CitrusError error) {
		paymentDistribution=null;
	}

	@Override
	public void setPaymentDistribution(PaymentDistribution paymentDistribution) {
		this.paymentDistribution=paymentDistribution;
	}

	@Override
	public void updateProgressMessage(int message) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			callbacks.updateProgressMessage(getString(message));
		}
	}

	@Override
	public void payWithNetbanking(NetbankingOption netbankingOption) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			callbacks.payWithOption(netbankingOption);
		}
	}

	@Override
	public void onNetbankingUnsupported() {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			MessageUtils.showMessage(getActivity(), getString(R.string.msg_payment_optn_not_supported), true);
		}
	}

	@Override
	public void showStatusMessage(int msg) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			callbacks.showProgress(false,getString(msg));
		}
	}

	@Override
	public void dismissProgress() {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			callbacks.hideProgress();
		}
	}


	@Override
	public void onSelectionChanged(int position, int lastIndex) {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			int index=position-1;
			if(cardPager!=null){
				if(lastIndex!=-1){
					RelativeLayout layout=(RelativeLayout) cardPager.findViewWithTag(lastIndex);
					if(layout!=null){
						View view=layout.findViewById(R.id.highlight_view_saved_card);
						view.setVisibility(View.INVISIBLE);
					}
				}
				RelativeLayout layout=(RelativeLayout) cardPager.findViewWithTag(position);
				if(position!=0){
					selectedOption =cardOptions.get(index);
					noCards=false;
				}else{
					selectedOption=null;
					noCards=true;
				}
				if(layout!=null){
					View view=layout.findViewById(R.id.highlight_view_saved_card);
					view.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	@Override
	public void onAddCardClicked() {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			callbacks.addFragment(AddCardFragment.newInstance("trans_quick_pay",payAmount,false,false,canUseWallet(),useWallet), 1);
		}
	}

	/**
	 * The wallet counts as usable only when a balance is present and the user has it turned on.
	 */
	public boolean canUseWallet(){
		return (hasBalance&&useWallet);
	}


	@Override
	public void showNoInternetMessage() {
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			dismissProgress();
			MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
		}
	}


	/**
	 * The TextView form serves the wallet details toggle and has no name, so its delayed header
	 * logic is skipped. The ImageView form serves a saved section, and its name must be
	 * "saved_Cards" or "saved_banks" for the header helpers to match.
	 */
	class SectionExpandListener extends ExpandableLayoutListenerAdapter {
		private TextView headerText;
		private ImageView iconView;
		private String name;

		SectionExpandListener(ImageView imageView,String section_name){
			this.iconView = imageView;
			this.name=section_name;
		}

		SectionExpandListener(TextView headerText){
			this.headerText = headerText;
		}

		/**
		 * After the icon fades in, header amounts are set 200 ms later, and only when
		 * remainingAmount is above zero. A checked wallet without citrus cash resets the card
		 * header only when walletBalance exceeds payAmount. An unchecked wallet shows
		 * remainingAmount. When the wallet is disabled in config, the full amount is shown.
		 */
		@Override
		public void onOpened() {
			if (headerText != null)
				headerText.setText(getString(R.string.label_hide_details));
			if(iconView!=null){
				iconView.startAnimation(fadeInAnimation);
			}
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(name!=null){
						if(!PPConfig.getInstance().isDisableWallet()){
							if(Double.compare(remainingAmount,0.0)>0){
								if (walletCheckBox.isChecked()) {
									if (usingCitrusCash) {
										if(walletAmount!=0.0){
											showRemainingAmount();
										}else{
											showFullAmount();
										}
									}else {
										if (Double.compare(walletBalance, Double.valueOf(payAmount))>0) {
											resetCardHeader();
										}
									}
								} else {
									showRemainingAmount();
								}
							}
						}else{
							savedBankHeaderText.setText(getString(R.string.label_pay_using));
							savedCardHeaderText.setText(getString(R.string.label_pay_using));
							showFullAmount();
						}

					}
				}
			}, 200);

		}

		/**
		 * Both section names lead to the same plain card header text.
		 */
		private void resetCardHeader(){
			if(name.equals("saved_Cards")){
				cardHeaderText.setText(getString(R.string.label_credit_debit_header));
			}else if(name.equals("saved_banks")){
				cardHeaderText.setText(getString(R.string.label_credit_debit_header));
			}
		}

		/**
		 * Only this section's header shows remainingAmount; the other one goes back to its plain
		 * label.
		 */
		private void showRemainingAmount(){
			if(name.equals("saved_Cards")){
				netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
				cardHeaderText.setText(getString(R.string.label_credit_debit_rs, PaymentUtils.formatAmount(remainingAmount)));
			}else if(name.equals("saved_banks")){
				cardHeaderText.setText(getString(R.string.label_credit_debit_header));
				netBankingHeaderText.setText(getString(R.string.label_netBanking_rs, PaymentUtils.formatAmount(remainingAmount)));
			}
		}
		/**
		 * Same as showRemainingAmount, but shows the whole payAmount, for when the wallet covers
		 * none of it.
		 */
		private void showFullAmount(){
			if(name.equals("saved_Cards")){
				netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
				cardHeaderText.setText(getString(R.string.label_credit_debit_rs, PaymentUtils.formatAmount(Double.valueOf(payAmount))));
			}else if(name.equals("saved_banks")){
				cardHeaderText.setText(getString(R.string.label_credit_debit_header));
				netBankingHeaderText.setText(getString(R.string.label_netBanking_rs, PaymentUtils.formatAmount(Double.valueOf(payAmount))));
			}
		}
		@Override
		public void onClosed() {
			if (headerText != null)
				headerText.setText(getString(R.string.label_view_details));
			if(iconView!=null){
				iconView.startAnimation(fadeOutAnimation);
			}

			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(name!=null){
						if(name.equals("saved_Cards")){
							cardHeaderText.setText(getString(R.string.label_credit_debit_header));
						}else if(name.equals("saved_banks")){
							netBankingHeaderText.setText(getString(R.string.label_netBanking_header));
						}
					}
				}
			}, 200);


		}

	}

}
