/*
 * Shows the saved cards passed in through the arguments so the user can pick one for auto-load.
 * Tapping a card opens a Continue/Cancel dialog. On Continue, after a 400 ms delay and only if the
 * network is up, the host's PaymentScreenCallbacks receives a CvvEntryFragment built from the
 * card, the confirm amount and the load and threshold amounts from WalletSettings. A banner above
 * the list opens a popover naming the eligible card types, and a footer branding bitmap is loaded
 * asynchronously. The host activity must implement PaymentScreenCallbacks and, for the confirm
 * path, be a BaseActivity.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrus.sdk.classes.Amount;
import com.citrus.sdk.payment.CreditCardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.adapters.SavedCardAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.WalletSettings;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;
import com.fenrorio.sdkui.ui.widgets.PopoverView;

import java.util.ArrayList;
import java.util.List;

public class AutoLoadCardsListFragment extends Fragment implements SavedCardAdapter.OnCardClickListener, PopoverView.PopoverViewDelegate {

    /**
     * Read from the arguments in onCreate; stays null when no arguments were set, which leaves the
     * list without an adapter.
     */
    private List<PaymentOption> paymentOptions;
    private RecyclerView cardList;
    private SavedCardAdapter adapter;
    private PaymentScreenCallbacks callbacks;
    private RelativeLayout rootLayout;
    private ImageView promoBanner;
    private LinearLayout promoBannerLayout;
    /**
     * Both amounts stay null until startAutoload fills them from WalletSettings.
     */
    Amount autoLoadAmount;
    Amount thresholdAmount;
    /**
     * False unless the arguments say otherwise; passed through to the confirm dialog and then to
     * CvvEntryFragment.
     */
    private boolean deactivateFirst;
    TextView eligibleCardsBanner;


    /**
     * The two bundle keys must match the ones read back in onCreate, or the list and flag silently
     * come back empty and false.
     */
    public static AutoLoadCardsListFragment newInstance(ArrayList<PaymentOption> paymentOptions, boolean deactivateFirst) {
        AutoLoadCardsListFragment fragment = new AutoLoadCardsListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("autoload_arraylist", paymentOptions);
        args.putBoolean("autoload_deactivate_first", deactivateFirst);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment, which then gets
     * its data back from the saved arguments.
     */
    public AutoLoadCardsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            paymentOptions = getArguments().getParcelableArrayList("autoload_arraylist");
            deactivateFirst = getArguments().getBoolean("autoload_deactivate_first");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because the three calls after it use the views it assigns to
        // fields.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_autoload_cardlist,container,false);
        bindViews();
        setupBannerClick();
        setupLayoutManager();
        showCardList();
        return rootLayout;
    }

    private void setupBannerClick() {
        eligibleCardsBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEligibleCardsPopover(v);
            }
        });
    }

    private void showEligibleCardsPopover(final View v) {
        final PopoverView popoverView = new PopoverView(getActivity(), R.layout.dialog_alert_autoload_eligible_cards);
        // The popover content is sized at 310 by 195 dp, converted to pixels for the current
        // screen density.
        popoverView.setContentSizeForViewInPopover(new Point(PaymentUtils.dpToPx(310,getActivity()), PaymentUtils.dpToPx(195,getActivity())));
        popoverView.setDelegate(this);
        // The popover is anchored to the banner's frame inside rootLayout.
        popoverView.showPopoverFromRectInViewGroup(rootLayout, PopoverView.getFrameForView(v), 1, true);

        // Builds the sentence with only the card brand part in bold, then puts it into the
        // popover's description label.
        SpannableStringBuilder mStringBuilder = new SpannableStringBuilder();
        mStringBuilder.append("All ");
        SpannableString brandName = new SpannableString("Master/Visa Credit Cards");
        brandName.setSpan(new StyleSpan(Typeface.BOLD), 0, brandName.length(), 0);
        mStringBuilder.append(brandName);
        mStringBuilder.append(" are eligible for Autoload");
        // The popover's own views are looked up only after it is shown, and the OK button just
        // dismisses it.
        final CustomDrawableTextView okButton = (CustomDrawableTextView) popoverView.findViewById(R.id.btn_ok_auto_load_popup);
        ((TextView)popoverView.findViewById(R.id.label_auto_load_eligibility_desc)).setText(mStringBuilder);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popoverView.dismissPopover(true);
            }
        });
    }

    private void setupLayoutManager() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cardList.setLayoutManager(mLayoutManager);
    }

    private void bindViews() {
        cardList = (RecyclerView) rootLayout.findViewById(R.id.autoLoad_card_list);
        eligibleCardsBanner = (TextView) rootLayout.findViewById(R.id.auto_load_eligible_cards_banner);
        promoBanner = (ImageView) rootLayout.findViewById(R.id.citrus_promo_banner);
        promoBannerLayout = (LinearLayout) rootLayout.findViewById(R.id.citrus_promo_banner_layout);

        SpannableString content = new SpannableString(getString(R.string.label_eligible_cards_banner_2));
        // Underlines the first 14 characters, so the string resource must be at least 14
        // characters long, or setSpan throws IndexOutOfBoundsException.
        content.setSpan(new UnderlineSpan(), 0, 14, 0);
        eligibleCardsBanner.setText(content);

        // The callback can arrive after the fragment has left its activity, so both branches touch
        // views only while it is still added and the activity is not finishing.
        AssetDownloadManager.getInstance().getBrandingBitmap("footer_wallet_branding", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap sourceResource) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    Resources res = getActivity().getResources();
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(res, sourceResource);
                    promoBanner.setImageDrawable(bitmapDrawable);
                    // The footer layout is shown only once a bitmap has arrived, and hidden if the
                    // download fails.
                    promoBannerLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap sourceResource) {
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    promoBannerLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showCardList() {
        AppLogger.getInstance().logDebug("AutoLoadCardsListFragment Show card list");
        // With no options, no adapter is set, so the RecyclerView stays empty and no card can be
        // tapped.
        if (paymentOptions == null || paymentOptions.isEmpty()) {
            AppLogger.getInstance().logDebug("AutoLoadCardsListFragment List Empty");
        } else {
            // Passing this fragment as the listener routes card taps to onCardSelected.
            adapter = new SavedCardAdapter(getActivity(), paymentOptions, this);
            cardList.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast at attach time with a message naming the host, instead of failing later
            // when addFragment is called.
            callbacks = (PaymentScreenCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. The isAdded check in the delayed confirm keeps startAutoload from
        // running once the fragment has left.
        callbacks = null;
    }

    @Override
    public void onCardSelected(final PaymentOption option) {
        // The amount is always "3" and autoLoadUpdate always false; only deactivateFirst comes
        // from the arguments.
        showAutoloadConfirmDialog(option,false, "3", deactivateFirst);
    }

    /**
     * The message always formats the literal "3", whatever value is passed in amount.
     */
    private void showAutoloadConfirmDialog(final PaymentOption option, final boolean autoLoadUpdate, final String amount, final boolean deactivateFirst) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = View.inflate(getActivity(),R.layout.dialog_dual_button_layout,null);
        TextView positiveBtn = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_btn_positive);
        TextView negativeBtn = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_btn_negative);
        TextView messageView = (TextView) dialogView.findViewById(R.id.dual_btn_dialog_message);
        positiveBtn.setText(getString(R.string.btn_continue));
        negativeBtn.setText(getString(R.string.btn_cancel));
        messageView.setText(String.format(getString(R.string.label_normal_autoload_enable_msg),"3"));
        // Cancelling by back press or outside touch and tapping Cancel both redraw the whole list,
        // so the adapter re-binds every card.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adapter.notifyDataSetChanged();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, and the next screen is started 400 ms later on
                // the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // Every option in the list must be a CreditCardOption, or this cast throws
                        // ClassCastException. Dropped if the user has left the list meanwhile.
                        if (isAdded()) {
                            startAutoload((CreditCardOption) option, autoLoadUpdate, amount, deactivateFirst);
                        }
                    }
                }, 400);
            }
        });
        // The transparent window background lets the rounded white background set on dialogView
        // below show as the dialog's shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
        PaymentUtils.setRoundedBackground(PaymentUtils.getResourceColor(getActivity(),R.color.citrus_white), dialogView, getActivity());
        dialog.setContentView(dialogView); // your custom view.
        dialog.show();
    }

    private void startAutoload(final CreditCardOption creditCardOption, boolean autoLoadUpdate, String enableAutoloadAmount,boolean deactivateFirst) {
        // This cast throws ClassCastException if the host is not a BaseActivity.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity.isNetworkAvailable(getActivity())) {
            // Example: with "3", amount holds 3, and its value is formatted with the pattern
            // "#.##" into the load_amount_string text passed on as rupeeString.
            Amount amount = new Amount(enableAutoloadAmount);
            String rupeeString = String.format(getString(R.string.load_amount_string), amount.getValueAsFormattedDouble("#.##"));
            // The load and threshold amounts are read from WalletSettings at confirm time, not when
            // the fragment is created.
            autoLoadAmount = new Amount(WalletSettings.getInstance().getLoadAmountOrDefault());
            thresholdAmount = new Amount(WalletSettings.getInstance().getThresholdAmountOrDefault());

            // The confirm amount, the settings-based load and threshold amounts, both flags and
            // the display string all go into the CVV screen through the host.
            callbacks.addFragment(CvvEntryFragment.newAutoLoadInstance(creditCardOption, autoLoadAmount, thresholdAmount,
                    amount, deactivateFirst, autoLoadUpdate, rupeeString), 11);
        } else {
            // With no network, only a message is shown; the list stays as it is and nothing is
            // retried.
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
        }
    }

    /**
     * These four delegate hooks are empty; the fragment does nothing around the popover's show and
     * dismiss steps.
     */
    @Override
    public void popoverViewWillShow(PopoverView view) {

    }

    @Override
    public void popoverViewDidShow(PopoverView view) {

    }

    @Override
    public void popoverViewWillDismiss(PopoverView view) {

    }

    @Override
    public void popoverViewDidDismiss(PopoverView view) {

    }
}
