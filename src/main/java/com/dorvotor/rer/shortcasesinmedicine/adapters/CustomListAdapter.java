/*
 * Shows a list of strings, each row paired with an icon taken from a parallel array of drawable
 * resource IDs at the same position. The alignment chosen at construction decides whether each row
 * uses the left- or right-aligned layout.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvotor.rer.shortcasesinmedicine.R;

public class CustomListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;
    private final int alignment;
    private final Integer[] imgid;

    public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid, int align) {
        super(context, R.layout.left_align_listitem, itemname);

        this.context = context;
        this.itemname = itemname;
        alignment = align;
        this.imgid = imgid;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so no row view is recycled.
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = null;

        if(alignment==0)//Left Align Text Display
        {
            rowView = inflater.inflate(R.layout.left_align_listitem, null, true);
        }
        else //Right Align Text Display
        {
            rowView = inflater.inflate(R.layout.right_align_listitem, null, true);
        }
        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        ImageView img = (ImageView) rowView.findViewById(R.id.icon);

        txtTitle.setText(itemname[position]);
        // imgid is read at the same index as itemname, so it must have at least as many entries as
        // itemname or this line throws.
        img.setImageResource(imgid[position]);

        return rowView;
    }

}
