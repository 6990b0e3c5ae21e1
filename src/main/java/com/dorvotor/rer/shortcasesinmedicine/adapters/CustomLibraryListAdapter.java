/*
 * Builds list rows for Library items, filling each row's name and icon according to the media type
 * given at construction. For image media ("I"), Glide loads a thumbnail from the item's path, or a
 * default image when the path is empty, or a lock image when the item is unavailable. For any
 * other media type, the row shows either the default resource or an audio lock icon. Whether Glide
 * may use its caches is read once from shared preferences in the constructor and applies to every
 * row.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.objects.Library;

import java.util.List;

public class CustomLibraryListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Activity context;
    private List<Library> lst;
    private String media_type;
    private final int alignment;
    private int default_image;
    /**
     * Captured once at construction, so a change to the caching preference only takes effect when
     * a new adapter is created.
     */
    private Boolean cache_enabled;

    public CustomLibraryListAdapter(Activity context, List<Library> lst0, int align, String installed_mt, int imgresource) {

        this.context = context;
        alignment = align;
        lst = lst0;
        default_image = imgresource;
        media_type = installed_mt;
        cache_enabled = CacheEnabled(context);

    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int i){
        return lst.get(i);
    }


    @Override
    public long getItemId(int i){
        return (long)i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Lazily fetched on the first row and reused afterwards.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // The row layout is chosen only when no recycled view is supplied; alignment 0 gives
        // left-aligned text and any other value gives right-aligned text.
        if (convertView == null){
            if(alignment==0)//Left Align Text Display
            {
                convertView = inflater.inflate(R.layout.left_align_listitem, null, true);
            }
            else //Right Align Text Display
            {
                convertView = inflater.inflate(R.layout.right_align_listitem, null, true);
            }
        }
        TextView listItemText = (TextView) convertView.findViewById(R.id.item);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

        final Library l = lst.get(position);

        listItemText.setText(l.getName());

        //SETTING IMAGE PREVIEW FOR IMAGE AND DEFAULT FOR AUDIO
        if(media_type.equals("I")){
            // An unavailable image item always shows the lock image, whatever its path holds.
            if (l.getAvailable()) {
                // An empty path falls back to the default image passed to the constructor, rather
                // than letting Glide load an empty string.
                if(!l.getPath().isEmpty()){
                    //skip disk and memory caches when caching is disabled
                    if(cache_enabled){
                        Glide.with(context).load(l.getPath())
                                .centerCrop()
                                .placeholder(R.drawable.list_loading)
                                .into(imageView);
                    }
                    else{
                        // With caching off, both the disk and memory caches are bypassed, so each
                        // rebind reloads the image from its path.
                        Glide.with(context).load(l.getPath())
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                .placeholder(R.drawable.list_loading)
                                .into(imageView);
                    }
                }
                else{
                    Glide.with(context).load(default_image).into(imageView);
                }
            }
            else{
                Glide.with(context).load(R.drawable.image_lock).into(imageView);
            }
        }
        else{
            // Non-image media never loads from the path; the icon is set synchronously from a
            // drawable resource.
            if (l.getAvailable()) {
                imageView.setImageResource(default_image);
            }
            else{
                imageView.setImageResource(R.drawable.audio_lock);
            }
        }

        return convertView;
    }

    //GET SETTING FOR IMAGE CACHING (0 -> DISABLED, 1 = ENABLED)
    private boolean CacheEnabled(Activity activity) {
        //GET PREFERENCES
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key counts as enabled because the default is 1; any stored value other than 1,
        // such as 0 or 2, disables caching.
        return sharedPreferences.getInt("CACHE_IMAGES", 1) == 1;
    }

}
