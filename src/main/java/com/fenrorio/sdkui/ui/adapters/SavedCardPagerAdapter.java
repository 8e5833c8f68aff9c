/*
 * Supplies ViewPager pages for choosing a saved card, with page 0 reserved for adding a new card
 * and page p (p ≥ 1) showing the card at options index p − 1. Each page inflates one layout and
 * toggles between its add-card section and its card section. It fills in card number, expiry and
 * name, and loads bank and card-scheme icons through AssetDownloadManager callbacks that skip
 * updates once the Activity is finishing. Selection lives in selectedIndex and previousIndex: a
 * tap on a card page updates both and reports them to the CardPagerListener, and the highlight is
 * drawn from selectedIndex whenever a page is built.
 */
package com.fenrorio.sdkui.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.citrus.sdk.payment.CardOption;
import com.citrus.sdk.payment.PaymentOption;
import com.fenrorio.graphics.AssetDownloadManager;
import com.fenrorio.graphics.AssetsHelper;
import com.fenrorio.graphics.BitmapCallBack;
import com.fenrorio.sdkui.R;
import com.fenrorio.sdkui.ui.utils.PaymentUtils;
import com.fenrorio.sdkui.ui.widgets.CustomDrawableTextView;

import java.util.List;
import java.util.regex.Pattern;

public class SavedCardPagerAdapter extends PagerAdapter {


    Context iconContext;
    LayoutInflater inflater;
    /**
     * Page count is fixed at construction as options.size() + 1; later changes to the options list
     * do not change it.
     */
    private final int count;
    private final List<PaymentOption> options;
    CardPagerListener listener;

    public interface CardPagerListener{
        void onSelectionChanged(int currentPosition, int previousPosition);
        void onAddCardClicked();
    }

    private Context context;
    /**
     * Both start at -1, meaning no card page has been chosen yet; no page has index -1, so nothing
     * is highlighted at first.
     */
    private int selectedIndex = -1;
    private int previousIndex = -1;


    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes ViewPager destroy and re-create all pages on
        // notifyDataSetChanged, which lets a new selectedIndex reach the highlight views after a
        // refresh.
        return POSITION_NONE;
    }

    /**
     * context and iconContext hold the same object; the icon callbacks cast it to Activity, so it
     * must be an Activity context.
     */
    public SavedCardPagerAdapter(Context context, List<PaymentOption> options, CardPagerListener listener) {
        super();
        this.iconContext = context;
        inflater =  LayoutInflater.from(iconContext);
        this.context = context;
        this.listener = listener;
        this.options = options;
        //First page is the 'add new card' item
        count = options.size()+1;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated unattached and added to the container at the end; the view itself
        // is the page key that isViewFromObject compares by identity.
        View view = inflater.inflate(R.layout.saved_card_item, container, false );

        RelativeLayout highlighterLayout;
        LinearLayout addNewCardLayout;
        RelativeLayout innerLayout;
        View highlightView;
        TextView cardNumber;
        TextView cardExpiry;
        TextView bankName;
        ImageView bankLogo;
        TextView tempCardName;
        CustomDrawableTextView addNewCardView;

        ImageView cardTypeImage;
        LinearLayout autoLoadLayout;

        highlighterLayout = (RelativeLayout) view.findViewById(R.id.saved_card_highlighter_layout);
        addNewCardLayout = (LinearLayout) view.findViewById(R.id.layout_saved_item_add_new_card);
        innerLayout = (RelativeLayout) view.findViewById(R.id.saved_card_inner_layout);
        highlightView = view.findViewById(R.id.highlight_view_saved_card);
        cardNumber = (TextView) view.findViewById(R.id.card_cardNumber);
        cardExpiry = (TextView) view.findViewById(R.id.card_cardExpiry);
        bankName = (TextView) view.findViewById(R.id.card_bank_name);
        bankLogo = (ImageView) view.findViewById(R.id.bank_logo);
        tempCardName = (TextView) view.findViewById(R.id.temp_card_name);
        addNewCardView = (CustomDrawableTextView) view.findViewById(R.id.add_new_card);
        cardTypeImage = (ImageView) view.findViewById(R.id.card_cardType_image);
        autoLoadLayout = (LinearLayout) view.findViewById(R.id.autoLoadSwitch_card_layout);

        highlighterLayout.setTag(position);

        autoLoadLayout.setVisibility(View.GONE);

        // setBackground exists only from API 16 (JELLY_BEAN); older versions fall back to
        // setBackgroundDrawable with the same drawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            highlightView.setBackground(PaymentUtils.createShapeDrawable(context, PaymentUtils.getPrimaryColor(context), true, 1, 10, true));
        }
        else{
            highlightView.setBackgroundDrawable(PaymentUtils.createShapeDrawable(context, PaymentUtils.getPrimaryColor(context), true, 1, 10, true));
        }

        // Page 0 is the add-new-card page: both the page and its add-card view report
        // onAddCardClicked.
        if(position==0){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCardClicked();
                }
            });

            addNewCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddCardClicked();
                }
            });

            bankName.setText(context.getString(R.string.default_bank_name));

            // Every page requests the same fixed bank asset, CID000, alongside the default bank
            // name string.
            BitmapCallBack mCallback = new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                        bankLogo.setImageDrawable(cardLogo);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                        bankLogo.setImageDrawable(cardLogo);
                    }
                }
            };
            AssetDownloadManager.getInstance().getBankBitmap("CID000", mCallback);

            if(options.size()!=0) {
                CardOption currentOption = (CardOption) options.get(position);
                cardNumber.setText(PaymentUtils.formatCardNumber(currentOption.getCardNumber()));

                cardTypeImage.setImageDrawable(currentOption.getOptionIcon(iconContext));

                BitmapCallBack callBack = new BitmapCallBack() {
                    @Override
                    public void onBitmapReceived(Bitmap bitmap) {
                        if(!((Activity)context).isFinishing()) {
                            Drawable cardLogo = new BitmapDrawable(iconContext.getResources(), bitmap);
                            cardTypeImage.setImageDrawable(cardLogo);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Bitmap bitmap) {
                        if(!((Activity)iconContext).isFinishing()) {
                            Drawable cardLogo = new BitmapDrawable(iconContext.getResources(), bitmap);
                            cardTypeImage.setImageDrawable(cardLogo);
                        }
                    }
                };
                AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(currentOption.getCardScheme().getIconName().toUpperCase()), callBack);

                if (currentOption.getCardExpiry() != null) {
                    cardExpiry.setText(currentOption.getCardExpiry());
                }
            }
            // Page 0 shows only the add-card section; INVISIBLE rather than GONE hides the card
            // section while keeping its layout space.
            addNewCardLayout.setVisibility(View.VISIBLE);
            innerLayout.setVisibility(View.INVISIBLE);
        }
        else{
            // A page built while its index equals selectedIndex shows the highlight; other pages
            // keep the layout's default visibility.
            if(selectedIndex==position)
                highlightView.setVisibility(View.VISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old selection is saved before the new one is set, so the listener can
                    // unmark it: choosing page 2 and then page 3 reports (2, -1) and then (3, 2);
                    // tapping page 3 again reports (3, 3).
                    previousIndex = selectedIndex;
                    selectedIndex = position;
                    listener.onSelectionChanged(selectedIndex, previousIndex);
                }
            });

            bankName.setText(context.getString(R.string.default_bank_name));

            BitmapCallBack mCallback = new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                        bankLogo.setImageDrawable(cardLogo);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(context.getResources(), bitmap);
                        bankLogo.setImageDrawable(cardLogo);
                    }
                }
            };
            AssetDownloadManager.getInstance().getBankBitmap("CID000", mCallback);
            // Card pages are shifted by one because page 0 is the add-card page, so page 1 shows
            // options.get(0).
            CardOption currentOption = (CardOption) options.get(position-1);

            tempCardName.setText(PaymentUtils.getCardName(currentOption, context));

            // When the first eight characters are all digits, every match of the first twelve
            // characters is replaced by a masking string resource before formatting, leaving the
            // trailing characters readable; other numbers are shown as given.
            String formattedCardNumber = currentOption.getCardNumber();
            //Masking the card number
            if(Pattern.compile("\\d+").matcher(formattedCardNumber.substring(0, 8)).matches())
                formattedCardNumber = formattedCardNumber.replaceAll(formattedCardNumber.substring(0, 12), context.getString(R.string.dummy_card_number_twelve));
            cardNumber.setText(PaymentUtils.formatCardNumber(formattedCardNumber));

            // The option's own icon is shown at once and replaced when the downloaded card bitmap
            // arrives.
            cardTypeImage.setImageDrawable(currentOption.getOptionIcon(iconContext));

            BitmapCallBack callBack = new BitmapCallBack() {
                @Override
                public void onBitmapReceived(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(iconContext.getResources(), bitmap);
                        cardTypeImage.setImageDrawable(cardLogo);
                    }
                }

                @Override
                public void onBitmapFailed(Bitmap bitmap) {
                    if(!((Activity)context).isFinishing()) {
                        Drawable cardLogo = new BitmapDrawable(iconContext.getResources(), bitmap);
                        cardTypeImage.setImageDrawable(cardLogo);
                    }
                }
            };
            AssetDownloadManager.getInstance().getCardBitmap(AssetsHelper.getCard(currentOption.getCardScheme().getIconName().toUpperCase()), callBack);

            // A missing expiry hides the field but keeps its space.
            if(currentOption.getCardExpiry()!=null){
                cardExpiry.setText(currentOption.getCardExpiry());
            } else cardExpiry.setVisibility(View.INVISIBLE);

            addNewCardLayout.setVisibility(View.INVISIBLE);
            innerLayout.setVisibility(View.VISIBLE);
        }

        // ViewPager requires the page to be added to the container here; destroyItem removes the
        // same view when the page leaves the pager's range.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
