/*
 * Backs a RecyclerView of featured banks plus one trailing row that opens the full bank list. Each
 * bank row shows a label whose top icon is fetched asynchronously from AssetDownloadManager by the
 * bank's CID, and the row's background reflects whether it is the selected row. A tap on a bank
 * row records selectedPosition, reports the BankCID to the BankSelectionListener and rebinds every
 * row so only the tapped one stays selected. A tap on the trailing row's label calls
 * onViewMoreClicked instead.
 */
package com.fenrorio.sdkui.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrus.sdk.BankCID;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

import java.util.ArrayList;

/**
 * Adapter class for the featured banks list.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.BankViewHolder> {

    private final Context context;
    private final ArrayList<BankCID> banks;
    private final BankSelectionListener listener;
    //Last item of the bank-list (index: banks.size()) is the "More Banks..." item
    private int selectedPosition = RecyclerView.NO_POSITION;
    private int lastSelected = -1;


    /**
     * The list is kept by reference and getItemCount reads its size on every call, so the caller
     * must call a notify method after changing it.
     */
    public BankListAdapter(Context context, ArrayList<BankCID> banks, BankSelectionListener listener) {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }


    public BankViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.static_bank_item, parent, false);
        return new BankViewHolder(view);
    }

    public void bindHolder(final BankViewHolder holder, final int position) {
        // Positions from banks.size() upward get the "view more" row; with five banks, positions 0
        // to 4 are banks and position 5 is this row.
        if (position >= banks.size()) {
            holder.viewMoreLabel.setVisibility(View.VISIBLE);
            holder.bankLabel.setVisibility(View.GONE);

            holder.viewMoreLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewMoreClicked();
                }
            });

        } else {
            holder.viewMoreLabel.setVisibility(View.GONE);
            holder.bankLabel.setVisibility(View.VISIBLE);


            // A fresh state drawable is set on each bind, and setSelected picks its selected
            // state, so rebinding after a tap moves the highlight from the old row to the new one.
            holder.itemLayout.setBackgroundDrawable(PaymentUtils.createStateDrawable(context, ContextCompat.getColor(context, R.color.light_gray)));
            holder.itemLayout.setSelected(position == selectedPosition);

            holder.bankLabel.setText(PaymentUtils.getBankShortName(banks.get(holder.getAdapterPosition()).getName()));

            // Success and failure treat the delivered bitmap the same way, placing it above the
            // label text as its top compound drawable.
            BitmapCallBack mCallback = new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    Drawable pm_image = new BitmapDrawable(context.getResources(), bitmap);
                    holder.bankLabel.setCompoundDrawablesWithIntrinsicBounds(null, pm_image, null, null);

                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    Drawable pm_image = new BitmapDrawable(context.getResources(), bitmap);
                    holder.bankLabel.setCompoundDrawablesWithIntrinsicBounds(null, pm_image, null, null);

                }
            };
            AssetDownloadManager.getInstance().getBankBitmap(banks.get(holder.getAdapterPosition()).getCID(),mCallback);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the "view more" item, so an empty bank list still shows a single row.
        return banks.size() + 1;
    }

    @Override
    public void onBindViewHolder(BankViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public interface BankSelectionListener {
        void onBankSelected(BankCID bankCID);

        void onViewMoreClicked();
    }


    class BankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView bankLabel;
        TextView viewMoreLabel;
        RelativeLayout itemLayout;

        BankViewHolder(View view) {
            super(view);

            bankLabel = (TextView) view.findViewById(R.id.wallet_netbank_sbi);
            viewMoreLabel = (TextView) view.findViewById(R.id.view_more_bank);
            itemLayout = (RelativeLayout) view.findViewById(R.id.static_bank_item_layout);

            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only real bank rows change the selection. The "view more" row is left to its own
            // label listener, and a tap before the refresh below has laid the rows out again
            // (position NO_POSITION) is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < banks.size()) {
                selectedPosition = getAdapterPosition();
                listener.onBankSelected(banks.get(selectedPosition));

                // A full refresh is needed because the previously selected row, wherever it is,
                // must be rebound to clear its selected state.
                notifyDataSetChanged();
            }
        }
    }
}
