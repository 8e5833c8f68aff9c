/*
 * A full-screen dialog that loads the netbanking bank list through a presenter and shows dot
 * progress until the answer arrives. It then fills a recycler view with the banks sorted by name,
 * beside a sticky index of their first letters. Text in the search view filters the adapter, whose
 * onListChanged callback re-sorts the result and rebuilds the index. Tapping a row hands the bank
 * and the split-pay flag to the target fragment and closes the dialog. The host activity must
 * implement PaymentScreenCallbacks, and the presenter reports back through the MerchantOptionView
 * callbacks below.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.payment.MerchantPaymentOption;
import com.citrus.sdk.payment.NetbankingOption;
import com.citrus.sdk.response.CitrusError;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.BankListView;
import com.fenrorio.sdkui.presenter.BankListPresenter;
import com.fenrorio.sdkui.mvp.MerchantOptionView;
import com.fenrorio.sdkui.ui.adapters.NetbankingAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.AppLogger;
import com.fenrorio.sdkui.ui.utils.MessageUtils;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.utils.RecyclerItemClickListener;
import com.fenrorio.sdkui.ui.widgets.StickyHeaderIndex;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BankListDialog extends DialogFragment implements MerchantOptionView, NetbankingAdapter.NetbankListener {

    /**
     * Created in onCreateView, so it is null until the view has been built.
     */
    private BankListView presenter;
    /**
     * Set in onAttach and cleared in onDetach; the status callbacks check isAdded before they
     * reach it.
     */
    private PaymentScreenCallbacks listener;
    /**
     * Replaced by each showMerchantOption call and sorted in place by showBankList.
     */
    private List<NetbankingOption> bankOptions;
    /**
     * Used only when the fragment has no arguments; onCreate overwrites it with the argument
     * value, which is null if the key is missing.
     */
    private String transactionType = "trans_quick_pay";
    private boolean splitPay;

    private SearchView searchView;
    private ImageView dismissButton;
    private RecyclerView bankRecyclerView;
    private StickyHeaderIndex stickyHeaderIndex;
    private RelativeLayout bankListLayout;
    private DilatingDotsProgressBar progressBar;

    /**
     * Stays null until the bank list arrives, which is why both search callbacks check it before
     * filtering.
     */
    private NetbankingAdapter bankAdapter;

    /**
     * The values travel in the arguments bundle so that a recreated fragment can read them again;
     * this class never reads the amount back.
     */
    public static BankListDialog newInstance(String transactionType, String amount, boolean splitPay) {
        BankListDialog dialogFragment = new BankListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("transaction_type", transactionType);
        bundle.putString("add_money_amount", amount);
        bundle.putBoolean("is_split_pay", splitPay);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transactionType = getArguments().getString("transaction_type");
            splitPay = getArguments().getBoolean("is_split_pay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_bank_list, container, false);

        try {
            // A failure here is only logged, so the list still opens, just with a title area.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            AppLogger.getInstance().logException("DialogLayoutException", e);
        }

        presenter = new BankListPresenter(this, CitrusClient.getInstance(getActivity()));
        bankRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.enabled_bank_recycler_view);
        bankRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchView = (SearchView) fragmentView.findViewById(R.id.bank_filter_search_view);
        dismissButton = (ImageView) fragmentView.findViewById(R.id.img_dismiss_dialog);
        stickyHeaderIndex = (StickyHeaderIndex) fragmentView.findViewById(R.id.sticky_index_container);
        bankListLayout = (RelativeLayout) fragmentView.findViewById(R.id.layout_get_bank_list);
        progressBar = (DilatingDotsProgressBar) fragmentView.findViewById(R.id.progress_get_bank_list);
        // Progress stays visible until showBankList hides it; an error closes the whole dialog
        // instead.
        progressBar.showNow();

        setupListeners();
        // The result comes back through showMerchantOption on success or showBankListError on
        // failure.
        presenter.loadBankList(transactionType);

        // After 300 ms the search field is expanded and the keyboard is forced open, giving the
        // dialog time to appear first.
        Handler handler = new Handler(Looper.myLooper());
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                searchView.setIconifiedByDefault(false);
                showSoftKeyboard();
            }
        };
        handler.postDelayed(r, 300);

        return fragmentView;
    }

    private void setupListeners() {
        setupItemClicks();
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentUtils.hideSoftKeyboard(getActivity(), searchView.getWindowToken());
                // Dismissal waits 200 ms after the keyboard hide request rather than closing the
                // window at once.
                Handler handler = new Handler(Looper.myLooper());
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                };
                handler.postDelayed(r, 200);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every text change run the same adapter filter; a NullPointerException
                // during filtering is only logged, and the query counts as handled.
                try {
                    if (bankAdapter != null)
                        bankAdapter.getFilter().filter(query);
                } catch (NullPointerException e) {
                    AppLogger.getInstance().logException("NullPointerException", e);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An emptied query clears focus on a later pass of the view's message queue, and
                // the adapter is still filtered with the empty text.
                if (TextUtils.isEmpty(newText)) {
                    searchView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchView.clearFocus();
                        }
                    });
                }
                try {
                    if (bankAdapter != null)
                        bankAdapter.getFilter().filter(newText);
                } catch (NullPointerException e) {
                    AppLogger.getInstance().logException("NullPointerException", e);
                }
                return true;
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard state, so it opens the keyboard when hidden but would
     * close one that is already shown.
     */
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the callbacks fails here at attach time rather than later at the first
        // status message.
        if (context instanceof PaymentScreenCallbacks) {
            listener = (PaymentScreenCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PaymentScreenCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Enables the bank list recycler view as soon as the bank options are found
     */
    private void showBankList() {
        // The index is built from the sorted list, one letter per bank; for example, "axis",
        // "Canara" and "Citi" give A, C, C.
        bankAdapter = new NetbankingAdapter(bankOptions, this);
        bankRecyclerView.setAdapter(bankAdapter);
        Collections.sort(bankOptions, new BankNameComparator());
        stickyHeaderIndex.setDataSet(buildIndexLetters(bankOptions));
        stickyHeaderIndex.setRecyclerView(bankRecyclerView);
        bankListLayout.setVisibility(View.VISIBLE);
        progressBar.hideNow();
    }

    /**
     * A custom comparator class that is used to sort the bank options alphabetically
     */
    private class BankNameComparator implements Comparator {
        public int compareBankNames(final NetbankingOption left,
                                    final NetbankingOption right) {
            return left.getBankName().compareToIgnoreCase(right.getBankName());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBankNames((NetbankingOption) lhs, (NetbankingOption) rhs);
        }
    }

    /**
     * Creates an array of characters which is used to build sticky header index bar
     *
     * @param options bank options to index
     * @return the upper-case first letter of each bank name
     */
    private char[] buildIndexLetters(List<NetbankingOption> options) {
        // The array has one slot per option, repeats included, so an empty list gives an empty
        // array, and an empty bank name makes charAt(0) throw.
        int i = 0;
        char[] indexLettersArray = new char[options.size()];

        for (NetbankingOption bankOption : options) {
            indexLettersArray[i++] = Character.toUpperCase(bankOption.getBankName().charAt(0));
        }
        return indexLettersArray;
    }

    /**
     * The target fragment must be set and must implement BankSelectionListener, or the cast in
     * onItemClick fails; the position is resolved through whichever adapter is currently attached.
     */
    private void setupItemClicks() {
        bankRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PaymentUtils.hideSoftKeyboard(getActivity(), searchView.getWindowToken());
                NetbankingOption selectedBank = ((NetbankingAdapter) bankRecyclerView.getAdapter()).getOption(position);
                ((BankSelectionListener) getTargetFragment()).onBankSelected(selectedBank, splitPay);
                dismiss();
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The window size is set here because the dialog window exists by resume time; a
            // failure only leaves the default size and is logged.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            AppLogger.getInstance().logException("DialogException", e);
        }
    }

    /**
     * Callback function for any status message update sent from the presenter
     *
     * @param messageResId String resource id of the status message
     */
    @Override
    public void showStatusMessage(int messageResId) {
        // This guard is needed because presenter callbacks can arrive after the activity is
        // finishing or the fragment is detached, when getString and listener are not usable.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            listener.showProgress(false, getString(messageResId));
    }

    /**
     * Callback function which asks the host activity to hide its progress dialog.
     */
    @Override
    public void dismissProgress() {
        // Same guard as showStatusMessage, so the host is only asked to hide its progress while
        // this fragment is still attached.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            listener.hideProgress();
    }

    /**
     * Callback function to receive and handle all bank option details
     *
     * @param merchantPaymentOption Merchant payment options
     */
    @Override
    public void showMerchantOption(MerchantPaymentOption merchantPaymentOption) {
        // Each successful load replaces the list and rebuilds the adapter from scratch.
        bankOptions = merchantPaymentOption.getNetbankingOptionList();
        showBankList();
    }

    /**
     * A failed load leaves no list to pick from: the error is shown on the screen beneath and the
     * dialog closes, also when the answer comes after the activity has saved its state.
     */
    @Override
    public void showBankListError(CitrusError error) {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            MessageUtils.showMessage(getActivity(), error.getMessage(), true);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Callback function invoked whenever the bank list gets updated internally in the adapter
     *
     * @param newList the updated bank list
     */
    @Override
    public void onListChanged(List<NetbankingOption> newList) {
        // The filtered list is re-sorted and the index rebuilt, and the sticky header is hidden so
        // that it shows no letter from the previous list.
        Collections.sort(newList, new BankNameComparator());
        stickyHeaderIndex.setDataSet(buildIndexLetters(newList));
        stickyHeaderIndex.getStickyHeader().getHeaderView().setVisibility(View.INVISIBLE);
    }

    /**
     * Callback function that shows the no internet connection message
     */
    @Override
    public void showNoInternetMessage() {
        // The message is only shown while the fragment is attached, and unlike an error it leaves
        // the dialog open.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded())
            MessageUtils.showMessage(getActivity(), getString(R.string.no_internet_connection), true);
    }

    /**
     * Implemented by the target fragment, which receives the chosen bank together with the
     * split-pay flag passed to newInstance.
     */
    public interface BankSelectionListener {
        void onBankSelected(NetbankingOption selectedBank, boolean splitPay);
    }
}
