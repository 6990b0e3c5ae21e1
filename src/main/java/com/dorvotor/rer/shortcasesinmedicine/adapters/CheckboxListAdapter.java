/*
 * Supplies rows for a list of strings, each row inflated from a checkbox-item layout with the
 * string shown in its text view. The activity's own layout inflater builds each row, and the
 * string array passed to the constructor is indexed directly by row position.
 */
package com.dorvotor.rer.shortcasesinmedicine.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvotor.rer.shortcasesinmedicine.R;

public class CheckboxListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] itemname;

    public CheckboxListAdapter(Activity context, String[] itemname) {
        super(context, R.layout.checkbox_list_item, itemname);

        this.context = context;
        this.itemname = itemname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // A fresh row is inflated on every call and convertView is never reused, so a checkbox
        // state set on a row is not carried to the row built when it is shown again.
        View rowView = inflater.inflate(R.layout.checkbox_list_item, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.tvitem);
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.chkitem);

        // The position indexes the constructor's array directly, so the array must be at least as
        // long as the adapter's count.
        txtTitle.setText(itemname[position]);

        return rowView;
    }

}
