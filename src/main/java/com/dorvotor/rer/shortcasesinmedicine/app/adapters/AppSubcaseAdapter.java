/*
 * Lists SubCase items in a RecyclerView, mixing content rows with native ad slots; an item whose
 * case id is -1 marks an ad slot. Content rows show the name with WHERE_CLAUSE highlighted, an
 * icon, a tag, access badges and a button labelled by mode and access state. On tablets the
 * selected row also gets its own background. Ad rows start hidden, send an AdMob native ad request
 * on every bind and are filled and shown by DisplayNativeAd. A failed load removes the slot from
 * the shared list and moves the selection index to match. Clicks go to the listener given to the
 * third constructor when one is set, and otherwise to the context if it implements
 * OnListItemListner.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnListItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.OnTabletListItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;
import com.dorvotor.rer.shortcasesinmedicine.fndbas.FndActivity;

import java.util.ArrayList;

public class AppSubcaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag used only for the ad callbacks.
     */
    private static final String TAG = "BASEITEM_TAG";
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_AD = 1;
    private Context context;
    /**
     * The caller's list is kept by reference and shrunk by onAdFailedToLoad, so removals of ad
     * slots show up in the caller's list too.
     */
    private  ArrayList<SubCase> SubcaseLst ;
    /**
     * mode 1 labels the button Start, mode 2 Read More; any other mode labels it Explore.
     * selected -1 means no row is highlighted.
     */
    private int mode = 0, selected = -1;
    /**
     * Null unless the third constructor is used; when set, it takes clicks ahead of the context.
     */
    private OnTabletListItemListner listner;
    /**
     * Starts with no row selected.
     */
    public AppSubcaseAdapter(Context context, ArrayList<SubCase> lst, int mode) {
        this.context = context;
        this.SubcaseLst = lst;
        this.mode = mode;
        selected = -1;
    }

    public AppSubcaseAdapter(Context context, ArrayList<SubCase> lst, int mode,int selected) {
        this.context = context;
        this.SubcaseLst = lst;
        this.mode = mode;
        this.selected = selected;
    }

    /**
     * Only constructor that sets a click listener, so tablet selection changes on tap only through
     * this one.
     */
    public AppSubcaseAdapter(OnTabletListItemListner listner,Context context, ArrayList<SubCase> lst, int mode,int selected) {
        this.listner = listner;
        this.context = context;
        this.SubcaseLst = lst;
        this.mode = mode;
        this.selected = selected;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_subcase_layout, parent, false);
            return new HolderSubcase(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.row_native_ad_layout, parent, false);
            // The ad row's root starts GONE so that an unfilled slot takes no space;
            // DisplayNativeAd later makes nativeAdView and nativeAdViewMain visible.
            view.setVisibility(View.GONE);
            return new HolderNativeAd(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // getItemViewType reads the item's case id, so the holder cast below matches what
        // onCreateViewHolder built.
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {

            final SubCase subCase = SubcaseLst.get(position);
            HolderSubcase subcaseHolder = (HolderSubcase) holder;

            String text = subCase.getSubCaseName();
            String textToHighlight = AppConfig.WHERE_CLAUSE;


            String textLowerCase = text.toLowerCase();
            String textToHighlightLowerCase = textToHighlight.toLowerCase();

            // Case-insensitive search over lowercased copies, with spans set on the original text;
            // an empty clause skips the loop because it would match at every index forever, and
            // searching from endIndex keeps matches from overlapping.
            int startIndex = textLowerCase.indexOf(textToHighlightLowerCase);

            SpannableString mSpannableString = new SpannableString(text);

            if (textToHighlight.length() > 0) {

                while (-1 != startIndex) {
                    ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fnd_search_highlight));
                    int endIndex = startIndex + textToHighlight.length();

                    mSpannableString.setSpan(mForegroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    startIndex = textLowerCase.indexOf(textToHighlightLowerCase, endIndex);
                }
            }

            // The title is set only when the context is an FndActivity; on a tablet in mode 2 the
            // plain name is shown without highlighting.
            if(context instanceof FndActivity) {
                if (((FndActivity) context).isTablet) {
                    if(mode == 2){
                        subcaseHolder.txtTitle.setText(text);
                    }else{
                        subcaseHolder.txtTitle.setText(mSpannableString);
                    }
                } else {
                    subcaseHolder.txtTitle.setText(mSpannableString);
                }
            }

            subcaseHolder.imgIcon.setImageResource(subCase.getImageResourceId());
            subcaseHolder.txtTag.setText(subCase.getTag());

            // The label is set on every bind first, so a recycled row never keeps an earlier
            // unlock label; the locked case below overwrites it, which is why this comes first.
            if (mode == 1) {
                subcaseHolder.btnExplore.setText(context.getString(R.string.fnd_btnStart));
            } else if (mode == 2) {
                subcaseHolder.btnExplore.setText(context.getString(R.string.fnd_btnReadMore));
            } else {
                subcaseHolder.btnExplore.setText(context.getString(R.string.fnd_btnExplorer));
            }

            // Precedence is free, then offered, then promotion, then locked; for example, an item
            // that is not free, not offered and is a promotion shows only the promo badge and
            // keeps the mode label. Every path sets all three badges, so recycled rows carry no
            // stale badge.
            boolean isFree = subCase.getIsFree();

            if (isFree) {
                subcaseHolder.imgLock.setVisibility(View.GONE);
                subcaseHolder.imgOffered.setVisibility(View.GONE);
                subcaseHolder.imgPromo.setVisibility(View.GONE);
            } else {

                boolean isOffered = subCase.getOffered();

                if (isOffered) {
                    subcaseHolder.imgOffered.setVisibility(View.VISIBLE);
                    subcaseHolder.imgLock.setVisibility(View.GONE);
                    subcaseHolder.imgPromo.setVisibility(View.GONE);
                } else {
                    subcaseHolder.imgOffered.setVisibility(View.GONE);
                    if (subCase.getIsPromotion()) {
                        subcaseHolder.imgPromo.setVisibility(View.VISIBLE);
                        subcaseHolder.imgLock.setVisibility(View.GONE);
                    } else {
                        subcaseHolder.btnExplore.setText(context.getString(R.string.fnd_unlock));
                        subcaseHolder.imgPromo.setVisibility(View.GONE);
                        subcaseHolder.imgLock.setVisibility(View.VISIBLE);
                    }
                }
            }

            // On tablets the background is reset on every bind, so only the row at selected shows
            // the selected drawable, and only in mode 2.
            if(context instanceof FndActivity) {
                if (((FndActivity) context).isTablet) {
                    if(selected == position && mode == 2 ){
                        subcaseHolder.layout.setBackground(context.getDrawable(R.drawable.fnd_listitem_selected));
                    }else{
                        subcaseHolder.layout.setBackground(context.getDrawable(R.drawable.fnd_listitem));
                    }
                }
            }

            // Position and item are captured at bind time. With a listener, the tap goes to it,
            // and on a tablet the row becomes selected and all rows are rebound to move the
            // highlight; without one, the context gets onClickExplorer if it implements
            // OnListItemListner.
            subcaseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // tablet
                    if(listner != null && listner instanceof OnTabletListItemListner) {
                        listner.onSubcaseClick(subCase,position);
                        if(context instanceof FndActivity) {
                            if (((FndActivity) context).isTablet) {
                                selected = position;
                                notifyDataSetChanged();
                            }
                        }
                    }else if (context instanceof OnListItemListner) {
                        ((OnListItemListner) context).onClickExplorer(subCase, position);
                    }
                }
            });

            // The button repeats the row's click handling, so both targets behave the same.
            subcaseHolder.btnExplore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tablet

                    if(listner != null && listner instanceof OnTabletListItemListner) {
                        listner.onSubcaseClick(subCase,position);
                        if(context instanceof FndActivity) {
                          if (((FndActivity) context).isTablet) {
                                selected = position;
                                notifyDataSetChanged();
                            }
                        }
                    }else if (context instanceof OnListItemListner) {
                        ((OnListItemListner) context).onClickExplorer(subCase, position);
                    }
                }
            });


        } else if (getItemViewType(position) == VIEW_TYPE_AD) {

            // Kept so that a failure can find the slot's current index by identity, because rows
            // may have shifted since this bind.
            final SubCase adItem = SubcaseLst.get(position);
            // A new loader and request are created on every bind of an ad row, including rebinding
            // after scrolling back or after notifyDataSetChanged.
            AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.d(TAG, "onNativeAdLoaded:");
                            // Fills the holder that was bound when the request was sent.
                            DisplayNativeAd((HolderNativeAd) holder, nativeAd); // Method to display the ad
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // Code to be executed when the user clicks on an ad.
                            Log.d(TAG, "onAdClicked: Ad Clicked");
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                            Log.d(TAG, "onAdClosed: Ad Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // Code to be executed when an ad request fails
                            int adPosition = SubcaseLst.indexOf(adItem); // SubCase keeps Object's identity equals
                            // -1 when this slot is no longer in the list, so nothing is removed
                            // twice.
                            if (adPosition != -1) {
                                // Example: with the ad at index 2 and selected at 5, index 2 is
                                // removed and selected becomes 4, so the same item stays
                                // highlighted.
                                SubcaseLst.remove(adPosition);
                                if (adPosition < selected) selected--; // the highlighted row moves up with the rows after the ad
                                notifyDataSetChanged();
                            }
                            Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + adError.getMessage());
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            // Code to be executed when an ad records an impression.
                            Log.d(TAG, "onAdImpression: Ad Impression");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Code to be executed when an ad finishes loading
                            Log.d(TAG, "onAdLoaded: Ad Loaded");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen
                            Log.d(TAG, "onAdOpened: Ad Opened");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            // Loading is asynchronous; the callbacks above run after this bind has returned.
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Each asset that is null is made INVISIBLE, so it keeps its space, and otherwise is shown and
     * filled. The call-to-action button is registered with nativeAdView only when present. The ad
     * is attached after the assets are filled, and the ad view is then given a 60dp height and a
     * 5dp bottom margin.
     */
    private void DisplayNativeAd(HolderNativeAd viewHolder, NativeAd nativeAd) {

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String call_to_action = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        String price = nativeAd.getPrice();
        String store = nativeAd.getStore();
        Double stars = nativeAd.getStarRating();
        String advertiser = nativeAd.getAdvertiser();

        MediaContent mediaContent = nativeAd.getMediaContent();

        if (headline == null)
            viewHolder.ad_headline.setVisibility(View.INVISIBLE);
        else {
            viewHolder.ad_headline.setVisibility(View.VISIBLE);
            viewHolder.ad_headline.setText(headline);
        }

        if (body == null)
            viewHolder.ad_body.setVisibility(View.INVISIBLE);
        else {
            viewHolder.ad_body.setVisibility(View.VISIBLE);
            viewHolder.ad_body.setText(body);
        }

        if (icon == null)
            viewHolder.ad_app_icon.setVisibility(ImageView.INVISIBLE);
        else {
            viewHolder.ad_app_icon.setVisibility(View.VISIBLE);
            viewHolder.ad_app_icon.setImageDrawable(icon.getDrawable());
        }

        if (stars == null)
            viewHolder.ad_stars.setVisibility(RatingBar.INVISIBLE);
        else {
            viewHolder.ad_stars.setVisibility(View.VISIBLE);
            viewHolder.ad_stars.setRating(stars.floatValue());
        }

        if (price == null)
            viewHolder.ad_price.setVisibility(TextView.INVISIBLE);
        else {
            viewHolder.ad_price.setVisibility(TextView.VISIBLE);
            viewHolder.ad_price.setText(price);
        }

        if (store == null)
            viewHolder.ad_store.setVisibility(TextView.INVISIBLE);
        else {
            viewHolder.ad_store.setVisibility(TextView.VISIBLE);
            viewHolder.ad_store.setText(store);
        }

        if (advertiser == null)
            viewHolder.ad_advertiser.setVisibility(TextView.INVISIBLE);
        else {
            viewHolder.ad_advertiser.setVisibility(TextView.VISIBLE);
            viewHolder.ad_advertiser.setText(advertiser);
        }


        if (mediaContent == null)
            viewHolder.media_view.setVisibility(MediaView.INVISIBLE);
        else {
            viewHolder.media_view.setVisibility(MediaView.VISIBLE);
            viewHolder.media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.media_view.setMediaContent(mediaContent);
        }

        if (call_to_action == null)
            viewHolder.ad_call_to_action.setVisibility(MediaView.INVISIBLE);
        else {
            viewHolder.ad_call_to_action.setVisibility(View.VISIBLE);
            viewHolder.ad_call_to_action.setText(call_to_action);
            viewHolder.nativeAdView.setCallToActionView(viewHolder.ad_call_to_action);
        }

        // Attaching the ad only after its asset views are filled and registered ties the
        // registered call-to-action view to this ad.
        viewHolder.nativeAdView.setNativeAd(nativeAd);

        viewHolder.nativeAdView.setVisibility(View.VISIBLE);
        viewHolder.nativeAdViewMain.setVisibility(View.VISIBLE);
        // Fixed sizes in dp are converted to pixels by the helpers below for the current screen
        // density.
        setHeight(viewHolder.nativeAdView, 60);
        setMarginBottom(viewHolder.nativeAdView,5);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 60dp at density 2.625 is 157.5,
     * which becomes 158px.
     */
    public void setHeight(View view, int dp) {
        // Converts dp to pixel
        int height = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);

    }

    /**
     * Only the bottom margin changes, and the other three are kept; 5dp at density 3 gives 15px.
     * The cast requires the view's layout params to be MarginLayoutParams.
     */
    public void setMarginBottom(View view, int dp) {
        // Converts dp to pixel
        int margin = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin , params.topMargin,
                params.rightMargin, margin);

    }

    @Override
    public int getItemCount() {
        return SubcaseLst.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A case id of -1 marks an ad slot; any other id is a content row.
        if (SubcaseLst.get(position).getCaseId() == -1) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /* START : VIEW HOLDER */
    class HolderSubcase extends RecyclerView.ViewHolder {

        /**
         * Target of the tablet selection background.
         */
        private final LinearLayout layout;
        private final ImageView imgIcon, imgLock, imgPromo, imgOffered;
        private final TextView txtTitle, txtTag;
        private final Button btnExplore;
        
        public HolderSubcase(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            imgLock = itemView.findViewById(R.id.imgLock);
            imgOffered = itemView.findViewById(R.id.imgOffered);
            imgPromo = itemView.findViewById(R.id.imgPromo);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtTag = itemView.findViewById(R.id.txtTag);
            btnExplore = itemView.findViewById(R.id.btnExplore);

        }
    }

    /**
     * Fields are filled from row_native_ad_layout; DisplayNativeAd sets their visibility and
     * content.
     */
    class HolderNativeAd extends RecyclerView.ViewHolder {
        private TextView ad_headline;
        private TextView ad_advertiser;
        private RatingBar ad_stars;
        private TextView ad_body;
        private Button ad_call_to_action;
        private ImageView ad_app_icon;
        private TextView ad_price;
        private TextView ad_store;
        private MediaView media_view;

        private NativeAdView nativeAdView;

        private LinearLayout nativeAdViewMain;

        public HolderNativeAd(@NonNull View itemView) {
            super(itemView);
            // nativeAdView is the container that receives the ad and its call-to-action view.
            nativeAdView = itemView.findViewById(R.id.nativeAdView);
            nativeAdViewMain = itemView.findViewById(R.id.nativeAdViewMain);
            ad_app_icon = itemView.findViewById(R.id.ad_app_icon);
            ad_headline = itemView.findViewById(R.id.ad_headline);
            ad_advertiser = itemView.findViewById(R.id.ad_advertiser);
            ad_stars = itemView.findViewById(R.id.ad_stars);
            ad_body = itemView.findViewById(R.id.ad_body);
            media_view = itemView.findViewById(R.id.media_view);
            ad_price = itemView.findViewById(R.id.ad_price);
            ad_store = itemView.findViewById(R.id.ad_store);
            ad_call_to_action = itemView.findViewById(R.id.ad_call_to_action);
        }
    }
    /* END : VIEW HOLDER */
}
