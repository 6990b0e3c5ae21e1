/*
 * Shows a list of Library entries as swipeable full-screen pages, one inflated layout per page
 * holding the entry's name and image. The image comes from the entry's path through Glide, or is
 * default_image when the path is empty. instantiateItem adds each page's root view to the
 * ViewPager and returns that same view as the page key. isViewFromObject and destroyItem then
 * receive it, compare it by reference and remove it.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;

import java.util.List;

public class AppFullScreenImageAdapter extends PagerAdapter {
    private final Activity context;

    private final int default_image;
    private LayoutInflater inflater;
    List<Library> lst;

    public AppFullScreenImageAdapter(Activity activity, List<Library> lst, int default_image) {
        this.context = activity;
        this.lst = lst;
        this.default_image = default_image;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the root view returned by instantiateItem, so a page matches only its own
        // layout; the RelativeLayout check only chooses the cast, and both branches compare by
        // reference.
        if (object instanceof RelativeLayout) {
            if (view == (RelativeLayout) object) {
                return true;
            } else {
                return false;
            }
        } else {
            if (view == (LinearLayout) object) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is looked up from the activity on every page and stored in the field,
        // though only this method reads it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false returns the page's own root rather than the container,
        // and that root is what gets added and returned below.
        View viewLayout = inflater.inflate(R.layout.app_layout_fullscreen_image, container, false);

        TextView tvtitle = (TextView) viewLayout.findViewById(R.id.tvtitle);
        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);

        tvtitle.setText(lst.get(position).getName());

        // isEmpty is called on the path, so getPath must not return null; an empty path shows
        // default_image directly, otherwise it is the placeholder while Glide loads.
        if (!lst.get(position).getPath().isEmpty()) {
            Glide.with(context).
                    load(lst.get(position).getPath()).
                    placeholder(default_image).into(imgDisplay);
        } else {
            imgDisplay.setImageResource(default_image);
        }

        ((ViewPager) container).addView(viewLayout);
        // Returning the view makes it the key that the pager hands back to isViewFromObject and
        // destroyItem.
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the page that the pager asks to drop; the branch only picks the cast for the
        // same root view.
        if (object instanceof RelativeLayout) {
            ((ViewPager) container).removeView(((RelativeLayout) object));
        } else {
            ((ViewPager) container).removeView(((LinearLayout) object));
        }
    }
}
