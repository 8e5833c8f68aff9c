package com.fenrorio.sdkui.ui.adapters;

import android.app.Activity;
import android.content.Context;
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

/**
 * Adapter class to {@link android.support.v7.widget.RecyclerView} for the saved cards list
 * of the manage cards screen.
 */
public class ManageCardsAdapter extends RecyclerView.Adapter<ManageCardsAdapter.SavedCardViewHolder> {

    /**
     * Holds references to the views of a single list item.
     */
    class SavedCardViewHolder extends RecyclerView.ViewHolder {
        TextView bankName;
        ImageView bankLogo;
        TextView cardNumber;
        TextView cardExpiry;
        ImageView cardTypeImage;
        ImageView deleteButton;
        LinearLayout autoLoadLayout;
        private final TextView cardName;

        /**
         * Initializes a {@link SavedCardViewHolder} object.
         *
         * @param view The {@link View} containing the fields to be held by the
         *             {@link SavedCardViewHolder}.
         */
        SavedCardViewHolder(View view) {
            super(view);

            bankName = (TextView) view.findViewById(R.id.card_bank_name);
            cardName = (TextView) view.findViewById(R.id.temp_card_name);
            bankLogo = (ImageView) view.findViewById(R.id.bank_logo);
            cardNumber = (TextView) view.findViewById(R.id.card_cardNumber);
            cardExpiry = (TextView) view.findViewById(R.id.card_cardExpiry);
            cardTypeImage = (ImageView) view.findViewById(R.id.card_cardType_image);
            deleteButton = (ImageView) view.findViewById(R.id.img_delete_Card);
            autoLoadLayout = (LinearLayout) view.findViewById(R.id.autoLoadSwitch_card_layout);
        }
    }


    /**
     * {@link com.fenrorio.sdkui.ui.adapters.ManageCardsAdapter.CardDeleteListener} used
     * for communicating a 'card delete' event to the {@link android.app.Activity} from the
     * {@link android.support.v7.widget.RecyclerView} item.
     */
    public interface CardDeleteListener {
        /**
         * position is the adapter position of the tapped item at the moment of the click.
         */
        void onDeleteClicked(int position);
    }

    private List<PaymentOption> options;
    private Context context;
    //Receives 'card delete' click events on the RecyclerView item.
    private final CardDeleteListener listener;

    /**
     * @param context Activity context.
     * @param options List of card entries, in {@link PaymentOption} form, to be
     *                shown in the {@link android.support.v7.widget.RecyclerView}
     * @param listener {@link com.fenrorio.sdkui.ui.adapters.ManageCardsAdapter.CardDeleteListener}
     *                    associated with this {@link RecyclerView.Adapter}.
     */
    public ManageCardsAdapter(Context context, List<PaymentOption> options, CardDeleteListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SavedCardViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Binds the entry at position into a possibly recycled holder, so every view is set on each
     * call. Every entry in options must be a CardOption, or the cast throws ClassCastException.
     */
    public void bindHolder(final SavedCardViewHolder holder, int position) {
        final CardOption currentOption;
        currentOption = (CardOption) options.get(position);

        // Hidden on every bind so a recycled holder never shows the auto-load switch on this
        // screen.
        holder.autoLoadLayout.setVisibility(View.GONE);

        //Show default bank name
        holder.bankName.setText(context.getString(R.string.default_bank_name));
        holder.cardName.setText(PaymentUtils.getCardName(currentOption, context));

        //Show default bank logo
        // The callbacks cast context to Activity, so the adapter must be built with an Activity
        // context. The isFinishing check skips view updates when a download completes after the
        // screen has started closing.
        BitmapCallBack mCallback = new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!((Activity) context).isFinishing()) {
                    Drawable bankLogo = new BitmapDrawable(context.getResources(), bitmap);
                    holder.bankLogo.setImageDrawable(bankLogo);
                }
            }

            // The failure path also supplies a bitmap, and it is shown exactly like a successful
            // one.
            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!((Activity) context).isFinishing()) {
                    Drawable bankLogo = new BitmapDrawable(context.getResources(), bitmap);
                    holder.bankLogo.setImageDrawable(bankLogo);
                }
            }
        };
        AssetDownloadManager.getInstance().getBankBitmap("CID000", mCallback);
        //Show 'delete' button
        holder.deleteButton.setVisibility(View.VISIBLE);

        holder.cardNumber.setText(currentOption.getCardNumber());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after items above are removed without a rebind. It is -1
                // (NO_POSITION) while the item is being removed, and that value is passed on
                // unchanged.
                listener.onDeleteClicked(holder.getAdapterPosition());
            }
        });

        holder.cardNumber.setText(PaymentUtils.formatCardNumber(currentOption.getCardNumber()));

        // The icon view is tagged with its card, so a late download for a card that a recycled
        // holder no longer shows is dropped.
        holder.cardTypeImage.setTag(currentOption);
        BitmapCallBack cardCallback = new BitmapCallBack() {
            @Override
            public void onBitmapReceived(Bitmap bitmap) {
                if (!((Activity) context).isFinishing() && holder.cardTypeImage.getTag() == currentOption) {
                    Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                    holder.cardTypeImage.setImageDrawable(cardLogo);
                }
            }

            @Override
            public void onBitmapFailed(Bitmap bitmap) {
                if (!((Activity) context).isFinishing() && holder.cardTypeImage.getTag() == currentOption) {
                    Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                    holder.cardTypeImage.setImageDrawable(cardLogo);
                }
            }
        };
        // getCardScheme() must not return null. Its icon name is upper-cased before the card asset
        // lookup.
        AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(currentOption.getCardScheme().getIconName().toUpperCase()), cardCallback);

        holder.cardExpiry.setText(currentOption.getCardExpiry());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Inflate the view to be shown as a 'saved card entry' in the {@link RecyclerView}.
     * Instantiate the {@link SavedCardViewHolder} for the inflated view.
     *
     * @param parent   Container reference for the list item {@link android.view.View}.
     * @param viewType In case of multiple view types.
     * @return Instance of {@link SavedCardViewHolder}.
     */
    public SavedCardViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself. parent is still
        // passed so the item's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_card_item_manage_cards, parent, false);
        return new SavedCardViewHolder(view);
    }

    @Override
    public SavedCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
}
