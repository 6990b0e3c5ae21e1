/*
 * Binds Library entries into a RecyclerView, with every row using one layout chosen by the
 * adapter's media_type. "I" gives left-aligned image rows and any other value gives right-aligned
 * audio rows. Each row shows the entry name with every case-insensitive match of
 * AppConfig.WHERE_CLAUSE coloured, a 1-based numbered tag and an icon. Image rows load the entry's
 * path through Glide, while audio rows always show default_image. A tap is forwarded to the
 * context, with the position, the entry and media_type, only when the context implements
 * OnRecycleViewItemListner.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.AppConfig;
import com.dorvotor.rer.shortcasesinmedicine.app.OnRecycleViewItemListner;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;

import java.util.List;

public class AppLibraryRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private final List<Library> lst;
    /**
     * Row kinds compared in onCreateViewHolder and onBindViewHolder; since getItemViewType depends
     * only on media_type, one adapter instance only ever produces one of them.
     */
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_AUDIO = 1;
    /**
     * Selects the row kind and is passed back unchanged in the click callback.
     */
    private final String media_type;
    private final int default_image;

    public AppLibraryRvAdapter(Context context,
                               List<Library> lst,
                               String media_type,
                               int default_image) {
        this.context = context;
        this.lst = lst;
        this.default_image = default_image;
        this.media_type = media_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, so a holder created here always matches the cast
        // done in onBindViewHolder.
        if (viewType == VIEW_TYPE_IMAGE) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_left_align_listitem, parent, false);
            return new HolderImage(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.app_right_align_listitem, parent, false);
            return new HolderAudio(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == VIEW_TYPE_IMAGE) {

            final Library l = lst.get(position);
            HolderImage imgHolder = (HolderImage) holder;

            String text = l.getName();
            String textToHighlight = AppConfig.WHERE_CLAUSE;

            // Matching runs on lowercased copies while spans go on the original text, so its
            // casing is kept; for example, "Chest X-ray chest" with clause "chest" gets spans 0..5
            // and 12..17.
            String textLowerCase = text.toLowerCase();
            String textToHighlightLowerCase = textToHighlight.toLowerCase();

            int startIndex = textLowerCase.indexOf(textToHighlightLowerCase);

            SpannableString mSpannableString = new SpannableString(text);

            // An empty clause is skipped because indexOf of an empty string finds a match at every
            // index and the loop would never reach -1.
            if (textToHighlight.length() > 0) {

                while (-1 != startIndex) {
                    // A new span object is needed for each match, because setting the same span
                    // object again moves it instead of adding a second one.
                    ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.fnd_search_highlight));
                    int endIndex = startIndex + textToHighlight.length();

                    mSpannableString.setSpan(mForegroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Searching resumes at endIndex, so matches never overlap: "aaa" with clause
                    // "aa" colours only 0..2.
                    startIndex = textLowerCase.indexOf(textToHighlightLowerCase, endIndex);
                }
            }

            imgHolder.txtTitle.setText(mSpannableString);

            // An empty path makes Glide load the default_image resource itself; otherwise the
            // remote image is centre-cropped, with default_image shown until it arrives.
            if (!l.getPath().isEmpty()) {
                Glide.with(context).
                        load(l.getPath()).
                        centerCrop().
                        placeholder(default_image).into(imgHolder.imgIcon);
            } else {
                Glide.with(context).load(default_image).into(imgHolder.imgIcon);
            }
            // The tag is 1-based, so position 0 is formatted as 1.
            imgHolder.txtTag.setText(context.getString(R.string.app_img_tag, position + 1));

            // The listener captures position and entry at bind time, and each bind replaces the
            // previous listener on the recycled view.
            imgHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof OnRecycleViewItemListner) {
                        ((OnRecycleViewItemListner) context).onClickRecycleViewItem(position, l, media_type);
                    }
                }
            });

        } else if (VIEW_TYPE_AUDIO == getItemViewType(position)) {

            // Same highlight steps as the image branch, applied to the audio row.
            final Library l = lst.get(position);
            HolderAudio audioHolder = (HolderAudio) holder;

            String text = l.getName();
            String textToHighlight = AppConfig.WHERE_CLAUSE;

            String textLowerCase = text.toLowerCase();
            String textToHighlightLowerCase = textToHighlight.toLowerCase();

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
            audioHolder.txtTitle.setText(mSpannableString);
            // Audio rows never read the entry's path; the icon is always default_image.
            audioHolder.imgIcon.setImageResource(default_image);
            audioHolder.txtTag.setText(context.getString(R.string.app_audio_tag, position + 1));
            audioHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a context implementing the listener interface, a tap does nothing.
                    if (context instanceof OnRecycleViewItemListner) {
                        ((OnRecycleViewItemListner) context).onClickRecycleViewItem(position, l, media_type);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lst.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Comparing from the literal means a null media_type gives audio rows instead of throwing.
        if ("I".equals(media_type)) {
            return VIEW_TYPE_IMAGE;
        } else {
            return VIEW_TYPE_AUDIO;
        }
    }

    /* start :VIEW HOLDERS */

    static class HolderImage extends RecyclerView.ViewHolder {

        /**
         * Both holders look up the same ids, so both row layouts must contain imgIcon, txtTitle
         * and txtTag.
         */
        private final ImageView imgIcon;
        private final TextView txtTitle, txtTag;

        public HolderImage(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtTag = itemView.findViewById(R.id.txtTag);
        }
    }

    static class HolderAudio extends RecyclerView.ViewHolder {

        private final ImageView imgIcon;
        private final TextView txtTitle, txtTag;

        public HolderAudio(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtTag = itemView.findViewById(R.id.txtTag);
        }
    }
    /* end :VIEW HOLDERS */
}
