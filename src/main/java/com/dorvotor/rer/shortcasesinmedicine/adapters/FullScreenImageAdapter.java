/*
 * Feeds a ViewPager with one full-screen page per Library item, each page holding a title and a
 * zoomable TouchImageView. instantiateItem inflates either the "max" layout or the normal layout
 * according to the mode flag. It then loads the item's path through Glide, using centerCrop in max
 * mode and honouring the caching preference read once in the constructor, or shows the default
 * resource when the path is empty. The inflated root view is itself the page key, which
 * isViewFromObject compares and destroyItem removes.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.TouchImageView;
import com.dorvotor.rer.shortcasesinmedicine.objects.Library;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity context;
    private LayoutInflater inflater;
    List<Library> lst;
    private int default_image;
    /**
     * Also selects which of the two page layouts instantiateItem inflates.
     */
    private boolean mode;//true -> MAX LAYOUT WITH CENTER CROP, false -> NORMAL LAYOUT
    /**
     * Read once at construction from the same preference key the list adapter uses.
     */
    private Boolean cache_enabled;

    public FullScreenImageAdapter(Activity activity, List<Library> imagePaths, int resource_id, boolean m) {
        this.context = activity;
        this.lst = imagePaths;
        this.default_image = resource_id;
        mode = m;
        cache_enabled = CacheEnabled(activity);
    }

    @Override
    public int getCount() {
        return this.lst.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
         // The page object is the inflated root view itself, so a page matches only when it is the
         // identical view; the cast depends on whether that root is a RelativeLayout.
         return object instanceof RelativeLayout ? view == (RelativeLayout) object : view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imgDisplay;

        // Re-fetched on every page, which costs a system-service lookup each time but no lasting
        // state.
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View viewLayout;
        if(mode)
            viewLayout = inflater.inflate(R.layout.layout_fullscreen_image_max, container, false);
        else
            viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

        TextView tvtitle = (TextView) viewLayout.findViewById(R.id.tvtitle);
        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

        tvtitle.setText(lst.get(position).getName());

        // An empty path skips Glide and shows the default resource directly.
        if(!lst.get(position).getPath().isEmpty()){
            if(!mode) {
                if(cache_enabled)
                {
                    // Normal mode loads without centerCrop, so the image keeps Glide's default
                    // scaling in the view.
                    Glide.with(context).load(lst.get(position).getPath())
                            .placeholder(R.drawable.image_loading)
                            .into(imgDisplay);
                }
                else{
                    Glide.with(context).load(lst.get(position).getPath())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .placeholder(R.drawable.image_loading)
                            .into(imgDisplay);
                }
            }
            else {
                if (cache_enabled) {
                        Glide.with(context).load(lst.get(position).getPath())
                                .centerCrop()
                                .placeholder(R.drawable.image_loading)
                                .into(imgDisplay);
                }
                else{
                    // Max mode with caching off bypasses both Glide caches and still applies
                    // centerCrop.
                    Glide.with(context).load(lst.get(position).getPath())
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                            .centerCrop()
                            .placeholder(R.drawable.image_loading)
                            .into(imgDisplay);
                }
            }
        }
        else{
            imgDisplay.setImageResource(default_image);
        }


        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added, casting it according to its
        // layout type.
        if(object instanceof RelativeLayout){
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
        else{
            ((ViewPager) container).removeView((LinearLayout) object);
        }
    }

    //GET SETTING FOR IMAGE CACHING (0 -> DISABLED, 1 = ENABLED)
    private boolean CacheEnabled(Activity activity) {
        //GET PREFERENCES
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset key defaults to 1, so caching is on until the preference is stored with another
        // value.
        return sharedPreferences.getInt("CACHE_IMAGES", 1) == 1;
    }

}
