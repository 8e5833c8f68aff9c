/*
 * Builds a vertical list of saved cards and keeps it in step with the wallet presenter.
 * onCreateView wires the list, adapter and add button, then starts loading. The presenter answers
 * through showOptions or showOptionsError. A delete runs from the adapter's row click to
 * onDeleteClicked, then confirmDelete's dialog, then presenter.deleteWalletOption, and ends in
 * onOptionDeleted or onOptionDeleteError. Those asynchronous answers each check isActive first, so
 * a reply that arrives after the fragment has left its activity changes nothing.
 */
package com.fenrorio.sdkui.ui.addmoney;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.citrus.sdk.CitrusClient;
import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.citrus.sdk.response.CitrusError;
import com.citrus.sdk.response.CitrusResponse;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.contract.PaymentOptionsView;
import com.fenrorio.sdkui.presenter.remote.WalletOptionPresenter;
import com.fenrorio.sdkui.ui.activities.BaseActivity;
import com.fenrorio.sdkui.ui.adapters.ManageCardsAdapter;
import com.fenrorio.sdkui.ui.callbacks.PaymentScreenCallbacks;
import com.fenrorio.sdkui.ui.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved cards of the wallet. A card can be deleted (after a confirmation) or a new one
 * saved through AddCardFragment. The cards are the wallet's CardOptions in wallet order, the same
 * filter WalletViewFragment uses, so a position here is a position in the wallet's card pager.
 */
public class ManageCardsFragment extends Fragment implements PaymentOptionsView, ManageCardsAdapter.CardDeleteListener {

    /**
     * The host activity, set in onAttach and cleared in onDetach; onAttach throws if the host does
     * not implement PaymentScreenCallbacks.
     */
    private PaymentScreenCallbacks callbacks;
    private WalletOptionPresenter presenter;
    /**
     * Never reassigned: showOptions refills it in place and onOptionDeleted removes from it, and
     * each change is followed by a notify call on the adapter built over it.
     */
    private final List<PaymentOption> cardOptions = new ArrayList<>();
    private ManageCardsAdapter adapter;
    private RecyclerView cardList;
    private ProgressBar progressBar;
    private TextView emptyText;

    public static ManageCardsFragment newInstance() {
        return new ManageCardsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_cards, container, false);
        cardList = (RecyclerView) rootView.findViewById(R.id.manage_cards_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.manage_cards_progress);
        emptyText = (TextView) rootView.findViewById(R.id.manage_cards_empty);
        Button addCardButton = (Button) rootView.findViewById(R.id.btn_manage_cards_add);
        cardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ManageCardsAdapter(getActivity(), cardOptions, this);
        cardList.setAdapter(adapter);
        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a BaseActivity or this cast throws; without a network the tap
                // does nothing.
                if (((BaseActivity) getActivity()).isNetworkAvailable(getActivity())) {
                    // Save only, in manage-card mode: after saving, AddCardFragment pops back to
                    // the wallet (popFragment "7") and the wallet reloads its cards.
                    callbacks.addFragment(AddCardFragment.newInstance("trans_add_money", "", true, true, false, false), 1);
                }
            }
        });
        // A new presenter is made on each view creation, after the views exist, because
        // showOptionsLoading and the presenter's callbacks touch progressBar, emptyText and the
        // adapter.
        presenter = new WalletOptionPresenter(this, CitrusClient.getInstance(getActivity()));
        showOptionsLoading();
        presenter.loadWalletOptions();
        return rootView;
    }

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
        callbacks = null;
    }

    /**
     * Presenter results can come back after the user has left the screen; without this check,
     * views and getString would be used on a detached fragment.
     */
    private boolean isActive() {
        return getActivity() != null && isAdded() && !getActivity().isFinishing();
    }

    @Override
    public void onDeleteClicked(int position) {
        // NO_POSITION while the row is being removed.
        if (position >= 0 && position < cardOptions.size()) {
            // Every delete started from a row is sent with isUrgent set to true, and the position
            // is passed through unchanged to the dialog.
            confirmDelete(cardOptions.get(position), position, true);
        }
    }

    @Override
    public void showOptionsLoading() {
        progressBar.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void showOptions(List<PaymentOption> supportedOption) {
        // Keeps only CardOption entries, in the order the presenter gave them. For example, [net
        // banking, card A, card B] becomes [A, B]. An empty or card-less result shows the empty
        // text.
        if (isActive()) {
            cardOptions.clear();
            for (PaymentOption option : supportedOption) {
                if (option instanceof CardOption) {
                    cardOptions.add(option);
                }
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(cardOptions.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showOptionsError(CitrusError citrusError) {
        if (isActive()) {
            // The empty text stays hidden here, because showOptionsLoading hid it; only the
            // spinner is cleared before the message.
            progressBar.setVisibility(View.GONE);
            MessageUtils.showMessage(getActivity(), citrusError.getMessage(), true);
        }
    }

    /**
     * Asks before deleting; the confirmed delete goes to the presenter with the same position.
     */
    @Override
    public void confirmDelete(final PaymentOption paymentOption, final int position, final boolean isUrgent) {
        // Cancel does nothing. Only OK shows the spinner and sends the delete, with the position
        // captured when the dialog was built.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.manage_cards_delete_confirm)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showOptionsLoading();
                        presenter.deleteWalletOption(paymentOption, position, isUrgent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    @Override
    public void onOptionDeleted(CitrusResponse citrusResponse, int position, boolean isUrgent) {
        if (isActive()) {
            // The position is the one captured at confirmation, so it indexes cardOptions as it
            // stood then. For example, deleting row 1 of [A, B, C] leaves [A, C] and animates row
            // 1 out.
            PaymentOption removed = cardOptions.remove(position);
            adapter.notifyItemRemoved(position);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(cardOptions.isEmpty() ? View.VISIBLE : View.GONE);
            // Gives the host the removed card and its former index, so it can update its own copy
            // of the cards.
            callbacks.onCardRemoved(removed, position);
            MessageUtils.showMessage(getActivity(), getString(R.string.manage_cards_deleted), true);
        }
    }

    @Override
    public void onOptionDeleteError() {
        // The delete failed; the presenter gives no error detail.
        if (isActive()) {
            // The list is left unchanged. The empty text is recomputed because showOptionsLoading
            // hid it when the delete began.
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(cardOptions.isEmpty() ? View.VISIBLE : View.GONE);
            MessageUtils.showMessage(getActivity(), getString(R.string.manage_cards_delete_failed), true);
        }
    }
}
