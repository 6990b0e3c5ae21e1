/*
 * Turns a list of SubCase objects into list rows showing a name, an icon and at most one badge: an
 * "offer" badge or a "promotion" badge. The alignment passed at construction picks between a
 * left-aligned and a right-aligned row layout. Row views are recycled, so each call resets every
 * view it touches.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.rer.shortcasesinmedicine.R;
import com.dorvotor.rer.shortcasesinmedicine.objects.SubCase;

import java.util.List;

public class CustomCaseListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Activity context;
    private List<SubCase> lst;
    private final int alignment;

    public CustomCaseListAdapter(Activity context, List<SubCase> lst0, int align) {

        this.context = context;
        alignment = align;
        lst = lst0;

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

        // The inflater is fetched from the activity on the first getView call and kept for every
        // later row.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // Alignment is only consulted when a new row is inflated; a recycled convertView keeps the
        // layout it was built with, which is consistent because alignment is final.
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
            ImageView imgOffer = (ImageView) convertView.findViewById(R.id.imgOffer);
            ImageView imgPromo = (ImageView) convertView.findViewById(R.id.imgPromo);

            final SubCase sb = lst.get(position);

            listItemText.setText(sb.getSubCaseName());
            imageView.setImageResource(sb.getImageResourceId());

            // Offered wins over promotion: an item with both flags true shows only the offer
            // badge. Both badges get an explicit visibility on every path, because a recycled row
            // could still show a badge from the item it held before.
            if(sb.getOffered()){
                imgOffer.setVisibility(View.VISIBLE);
                imgPromo.setVisibility(View.GONE);
            }
            else{
                imgOffer.setVisibility(View.GONE);
                if(sb.getIsPromotion()){
                    imgPromo.setVisibility(View.VISIBLE);
                }
                else{
                    imgPromo.setVisibility(View.GONE);
                }
            }

        return convertView;
    }

}
