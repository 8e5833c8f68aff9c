/*
 * Adapter for a RecyclerView of saved cards in the saved-card item layout, with the auto-load
 * switch and delete button hidden. Each bind fills the bank name, card name, formatted number,
 * expiry and scheme icon from the CardOption. It then asks AssetDownloadManager for a bank logo
 * and a card-scheme image, and their callbacks set the images later. Tapping a row passes the
 * PaymentOption at the holder's current position to the OnCardClickListener given to the
 * constructor.
 */
package com.fenrorio.sdkui.ui.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.AssetsHelper;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;

import java.util.List;

public class SavedCardAdapter extends RecyclerView.Adapter<SavedCardAdapter.CardViewHolder> {
    /**
     * The constructor keeps the caller's list reference. Every entry must be a CardOption, because
     * onBindViewHolder casts each one.
     */
    private List<PaymentOption> cardOptions;
    private Activity activity;

    private OnCardClickListener listener;

    public SavedCardAdapter(Activity activity, List<PaymentOption> cardOptions, OnCardClickListener listener) {
        this.activity = activity;
        this.cardOptions = cardOptions;
        this.listener = listener;
    }

    @Override
    public SavedCardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_card_item_manage_cards, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SavedCardAdapter.CardViewHolder holder, final int position) {
        // An entry that is not a CardOption throws ClassCastException here.
        CardOption card = (CardOption) cardOptions.get(position);

        //hide the auto load layout
        holder.autoLoadLayout.setVisibility(View.GONE);

        // The bank name is always the default string resource and is never read from the card.
        holder.bankName.setText(activity.getString(R.string.default_bank_name));
        String cardNameStr = PaymentUtils.getCardName(card, activity);
        holder.cardName.setText(cardNameStr);

        // Both callbacks set the logo, so the bitmap passed on failure also lands in bankLogo.
        // Each callback checks isFinishing first, so no view changes once the activity is
        // finishing.
        AssetDownloadManager.getInstance().getBankBitmap("CID000", new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable background = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.bankLogo.setImageDrawable(background);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable background = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.bankLogo.setImageDrawable(background);
                }
            }
        });


        holder.deleteButton.setVisibility(View.GONE);   //hide the delete button

        holder.cardNumber.setText(card.getCardNumber());
        String cardNumber = card.getCardNumber();
        // The formatted number from PaymentUtils replaces the raw number set just above.
        holder.cardNumber.setText(PaymentUtils.formatCardNumber(cardNumber));

        // The option's own icon shows at once, and the scheme bitmap below replaces it when its
        // callback runs.
        Drawable cardTypeDrawable = card.getOptionIcon(activity);
        holder.cardTypeImage.setImageDrawable(cardTypeDrawable);

        // The asset key comes from the scheme's icon name in upper case, passed through
        // AssetsHelper.getCard.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard
                (card.getCardScheme().getIconName().toUpperCase()), new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable background = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.cardTypeImage.setImageDrawable(background);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!activity.isFinishing()) {
                    BitmapDrawable background = new BitmapDrawable(activity.getResources(), bitmap);
                    holder.cardTypeImage.setImageDrawable(background);
                }
            }
        });

        holder.cardExpiry.setText(card.getCardExpiry());
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list at each call, so it follows changes made to the caller's
        // list.
        return cardOptions.size();
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        TextView bankName, cardName, cardNumber, cardExpiry;
        ImageView cardTypeImage, deleteButton, bankLogo;
        LinearLayout autoLoadLayout;

        CardViewHolder(View itemView) {
            super(itemView);
            // getAdapterPosition is read at click time, so the index follows inserts and moves
            // made after this holder was bound.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    SavedCardAdapter.this.listener.onCardSelected(cardOptions.get(pos));
                }
            };

            bankLogo = (ImageView) itemView.findViewById(R.id.bank_logo);
            bankName = (TextView) itemView.findViewById(R.id.card_bank_name);
            cardName = (TextView) itemView.findViewById(R.id.temp_card_name);
            cardNumber = (TextView) itemView.findViewById(R.id.card_cardNumber);
            cardExpiry = (TextView) itemView.findViewById(R.id.card_cardExpiry);
            cardTypeImage = (ImageView) itemView.findViewById(R.id.card_cardType_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_Card);
            autoLoadLayout = (LinearLayout) itemView.findViewById(R.id.autoLoadSwitch_card_layout);
            // One listener per holder is set on the whole row, so a tap anywhere on the item
            // selects the card.
            itemView.setOnClickListener(listener);
        }
    }

    public interface OnCardClickListener {
        /**
         * Receives the PaymentOption of the tapped row.
         */
        void onCardSelected(PaymentOption cardInfo);
    }

}
