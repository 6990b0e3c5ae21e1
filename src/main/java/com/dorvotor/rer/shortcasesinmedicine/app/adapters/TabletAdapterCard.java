/*
 * Shows sub-case cards in a grid, with native ad tiles mixed in. Each ad tile takes a list slot
 * whose case id is -1. Binding a content row fills the card, picks a lock, offered or promo badge,
 * and sends clicks to the hosting context. The first ad row that binds starts a single native-ad
 * request. Its success callback caches the ad, sets the shared flags and rebinds every row. The
 * span lookup installed in onAttachedToRecyclerView reads those same flags, so ad tiles take zero
 * grid cells until an ad has loaded.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.dorvotor.rer.shortcasesinmedicine.app.OnListItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;

import java.util.ArrayList;
import java.util.Random;

/**
 * Tablet adapter
 *
 */
public class TabletAdapterCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every bind and every click. Any value other than 1 sends clicks to
     * onClickTabletExplorer. Values other than 1 and 2 leave the button text as inflated, or as a
     * recycled view last had it.
     */
    int mode; //1: Explorer[Start Case], 2: Just Read More ...

    private static final String TAG = "TABLET_ADAPTER_CARD";

    // A sub-case card view type.
    private static final int VIEW_TYPE_CONTENT = 0;

    // The unified native ad view type.
    private static final int VIEW_TYPE_AD = 1;


    /**
     * Used to inflate layouts, read strings and build the ad loader. It also receives click
     * callbacks, but only when it implements OnListItemListner.
     */
    private Context context;
    /**
     * Holds content rows and ad placeholder rows together, so every position, including ad slots,
     * counts toward getItemCount.
     */
    private ArrayList<SubCase> SubcaseLst;
    /**
     * Shared by all ad rows and by the span lookup; once true, every ad row shows loadedNativeAd
     * and takes one grid cell.
     */
    private boolean isAdLoaded;
    /**
     * Set while a request is in flight so other ad rows bound meanwhile start no second request.
     */
    private boolean isAdLoading;
    /**
     * The ad from the last successful load, re-displayed whenever an ad row binds after loading.
     */
    private NativeAd loadedNativeAd;

    /**
     * Passed only to onClickTabletExplorer, that is, when mode is not 1.
     */
    private String source;

    /**
     * Keeps the list by reference, so changes to it show only after the caller notifies the
     * adapter.
     */
    public TabletAdapterCard(Context context, ArrayList<SubCase> SubcaseLst, String source, int mode) {
        //if mode ==1 Displays start case button
        //if mode ==2 displays Read more button
        this.context = context;
        this.SubcaseLst = SubcaseLst;
        this.source = source;
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {

        // A case id of -1 is the marker for an ad slot; any other id, including 0, is a content
        // card.
        if (SubcaseLst.get(position).getCaseId() == -1) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type chooses the layout and the holder, and onBindViewHolder casts the holder
        // back by the same type.
        if (viewType == VIEW_TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_layout, parent, false);
            return new HolderSubcase(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.tablet_cardview_ad_layout, parent, false);
            return new HolderNativeAd(view);
        }

    }

    @Override
    public int getItemCount() {
        return this.SubcaseLst.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            HolderSubcase holderGroup = (HolderSubcase) holder;
            final SubCase sb = this.SubcaseLst.get(position);
            holderGroup.txtTitle.setText(sb.getSubCaseName());
            holderGroup.txtInfo.setText(sb.getTag());
            holderGroup.imgSubcase.setImageResource(sb.getImageResourceId());
            holderGroup.imgIcon.setImageResource(sb.getCaseImageResourceId());


            // Sets the label each time because recycled holders keep the text of their last bind.
            if (mode == 1) {
                holderGroup.btnExplore.setText(this.context.getString(R.string.fnd_btnStart));
            } else if (mode == 2) {
                holderGroup.btnExplore.setText(this.context.getString(R.string.fnd_btnReadMore));
            }


            // Badge order: free hides all three; else offered wins; else promotion; else lock. For
            // example, a non-free sub-case that is both offered and on promotion shows only the
            // offered icon. Each branch sets all three views because a recycled card may carry any
            // badge.
            if (sb.getIsFree()) { //is_free = 1
                holderGroup.imgLock.setVisibility(View.GONE);
                holderGroup.imgOffered.setVisibility(View.GONE);
                holderGroup.imgPromo.setVisibility(View.GONE);
            } else { //is_free = 0
                if (sb.getOffered()) {
                    //show offered icon
                    holderGroup.imgOffered.setVisibility(View.VISIBLE);
                    holderGroup.imgLock.setVisibility(View.GONE);
                    holderGroup.imgPromo.setVisibility(View.GONE);
                } else {
                    holderGroup.imgOffered.setVisibility(View.GONE);
                    if (sb.getIsPromotion()) { //show promo icon
                        holderGroup.imgPromo.setVisibility(View.VISIBLE);
                        holderGroup.imgLock.setVisibility(View.GONE);
                    } else { //show lock icon
                        holderGroup.imgPromo.setVisibility(View.GONE);
                        holderGroup.imgLock.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A tap on the card and a tap on its button run the same routing. Both capture sb and
            // position from this bind.
            holderGroup.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof OnListItemListner) {
                        if (mode == 1)
                            ((OnListItemListner) context).onClickExplorer(sb, position);
                        else
                            ((OnListItemListner) context).onClickTabletExplorer(sb, position, source);
                    }
                }
            });


            holderGroup.btnExplore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context instanceof OnListItemListner) {
                        if (mode == 1)
                            ((OnListItemListner) context).onClickExplorer(sb, position);
                        else
                            ((OnListItemListner) context).onClickTabletExplorer(sb, position, source);
                    }
                }
            });

        } else if (getItemViewType(position) == VIEW_TYPE_AD) {
            // One flag covers every ad row. After the first ad loads, later ad rows start no new
            // request and show that ad.
            if (isAdLoaded) {
                // An ad is already cached, so no request is made; the same NativeAd is shown in
                // this and every other ad row.
                DisplayNativeAd((HolderNativeAd) holder, loadedNativeAd);
            } else if (!isAdLoading) {
                // The flag is set before loadAd so a second ad row bound before the callback takes
                // neither branch and stays empty.
                isAdLoading = true;
                AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                Log.d(TAG, "onNativeAdLoaded:");
                                // Fills the holder that was bound when the request began, then
                                // records the ad and flags.
                                DisplayNativeAd((HolderNativeAd) holder, nativeAd);
                                loadedNativeAd = nativeAd;
                                isAdLoading = false;
                                isAdLoaded = true;
                                // Rebinding all rows makes every ad row take the cached branch,
                                // and it makes the span lookup give ad rows one cell, so they
                                // appear.
                                notifyDataSetChanged();
                            }
                        })

                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                Log.d(TAG, "onAdClicked: Ad Clicked");
                            }

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Log.d(TAG, "onAdClosed: Ad Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                // Only the loading flag is cleared; isAdLoaded stays false, so ad
                                // rows keep zero span and the next bind of any ad row sends a
                                // fresh request.
                                isAdLoading = false;
                                Log.d(TAG, "onAdFailedToLoad: Ad Failed due to " + loadAdError.getMessage());
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                Log.d(TAG, "onAdImpression: Ad Impression");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                Log.d(TAG, "onAdLoaded: Ad Loaded");
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                Log.d(TAG, "onAdOpened: Ad Opened");
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
                //Load the Ad
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the RecyclerView to use a GridLayoutManager before it is attached; any
        // other manager throws here.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                //If isAdLoaded then occupy one tile else occupy none
                if (getItemViewType(position) == VIEW_TYPE_AD && isAdLoaded) {
                    return 1;
                } else if (getItemViewType(position) == VIEW_TYPE_AD && !isAdLoaded) {
                    return 0;
                } else {
                    return 1;
                }


            }
        });
        // The column count is fixed once, from the screen width at attach time.
        layoutManager.setSpanCount(calculateSpanCount());
    }

    private int calculateSpanCount() {
        int spanCount;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width is converted to dp. For example, 1280 px at density 2.0 is 640 dp, which falls in
        // the 540–809 band and gives 2 columns; 1350 dp or more gives 5.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        //Number of columns from the screen width in dp
        if (widthDp >= 1350) {
            spanCount = 5;
        } else if (widthDp >= 1080) {
            spanCount = 4;
        } else if (widthDp >= 810) {
            spanCount = 3;
        } else if (widthDp >= 540) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        return spanCount;
    }


    private void DisplayNativeAd(HolderNativeAd holder, NativeAd nativeAd) {
        String body = nativeAd.getBody();
        String headline = nativeAd.getHeadline();
        String callToAction = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        MediaContent mediaContent = nativeAd.getMediaContent();

        // Missing assets are made INVISIBLE rather than GONE, so the tile keeps its layout size.
        if (headline == null) {
            holder.ad_headline.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_headline.setVisibility(View.VISIBLE);
            holder.ad_headline.setText(headline);
        }

        if (body == null) {
            holder.ad_body.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_body.setVisibility(View.VISIBLE);
            holder.ad_body.setText(body);
        }

        if (icon == null) {
            holder.ad_app_icon.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_app_icon.setVisibility(View.VISIBLE);
            holder.ad_app_icon.setImageDrawable(icon.getDrawable());
        }

        Random r = new Random();
        // nextInt(2) yields 0 or 1, so random_pick is 1 or 2, each picking one of the two
        // backgrounds; it is re-picked on every display.
        int random_pick = r.nextInt(2) + 1;
        if (random_pick == 1) {
            holder.layout_media_view.setBackgroundResource(R.drawable.native_media_1);
        } else {
            holder.layout_media_view.setBackgroundResource(R.drawable.native_media_2);
        }

        if (mediaContent == null) {
            Log.d(TAG, "meadei content null");
            holder.media_view.setVisibility(View.INVISIBLE);
        } else {
            Log.d(TAG, "meadei content not null");
            holder.media_view.setVisibility(View.VISIBLE);
            holder.media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.media_view.setMediaContent(mediaContent);

        }

        // The button is registered as the call-to-action view only when the ad supplies text for
        // it.
        if (callToAction == null) {
            holder.ad_call_to_action.setVisibility(View.INVISIBLE);
        } else {
            holder.ad_call_to_action.setVisibility(View.VISIBLE);
            holder.ad_call_to_action.setText(callToAction);
            holder.nativeAdView.setCallToActionView(holder.ad_call_to_action);
        }

        // The ad is attached after its asset views are filled and registered, and only then is the
        // tile made visible.
        holder.nativeAdView.setNativeAd(nativeAd);
        holder.nativeAdView.setVisibility(View.VISIBLE);
        holder.nativeAdViewMain.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the card's views once per inflated layout so binds avoid repeated lookups.
     */
    class HolderSubcase extends RecyclerView.ViewHolder {
        private ImageView imgLock;
        private ImageView imgOffered;
        private ImageView imgPromo;

        private ImageView imgIcon;
        private ImageView imgSubcase;

        private TextView txtTitle;
        private TextView txtInfo;
        private Button btnExplore;

        public HolderSubcase(View itemView) {
            super(itemView);

            imgLock = itemView.findViewById(R.id.imgLock);
            imgOffered = itemView.findViewById(R.id.imgOffered);
            imgPromo = itemView.findViewById(R.id.imgPromo);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            imgSubcase = itemView.findViewById(R.id.imgSubcase);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtInfo = itemView.findViewById(R.id.txtInfo);
            btnExplore = itemView.findViewById(R.id.btnExplore);

        }
    }

    /**
     * Caches the ad tile's views; nativeAdView is the container the ad gets attached to.
     */
    class HolderNativeAd extends RecyclerView.ViewHolder {
        private ImageView ad_app_icon;

        private LinearLayout nativeAdViewMain;
        private LinearLayout layout_media_view;
        private Button ad_call_to_action;

        private TextView ad_headline;
        private TextView ad_body;

        private NativeAdView nativeAdView;
        private MediaView media_view;

        public HolderNativeAd(View itemView) {
            super(itemView);

            nativeAdView = itemView.findViewById(R.id.nativeAdView);

            nativeAdViewMain = itemView.findViewById(R.id.nativeAdViewMain);
            layout_media_view = itemView.findViewById(R.id.layout_media_view);
            ad_app_icon = itemView.findViewById(R.id.ad_app_icon);
            ad_headline = itemView.findViewById(R.id.ad_headline);
            ad_body = itemView.findViewById(R.id.ad_body);
            media_view = itemView.findViewById(R.id.media_view);
            ad_call_to_action = itemView.findViewById(R.id.ad_call_to_action);
        }
    }
}
