// Stand-in for the ChipNavigationBar library, which is not served here: a plain working bar.
package com.ismaeldivita.chipnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * One tappable item (icon above title) per item of the menu named by the layout's
 * app:cnb_menuResource. Each item view carries its menu item's id. A tap selects the item and
 * calls the listener; setItemSelected(id, true) calls it only when the item was not selected.
 */
public class ChipNavigationBar extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    private static final int SELECTED_BG = 0x401565C0;
    private OnItemSelectedListener listener;
    private int selectedId = -1;

    public ChipNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The attribute belongs to the app's resources, so it is found by name.
        int attr = context.getResources().getIdentifier("cnb_menuResource", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) {
            Menu menu = new PopupMenu(context, this).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i));
            }
        }
    }

    private void addItem(final MenuItem item) {
        TextView view = new TextView(getContext());
        view.setId(item.getItemId());
        view.setText(item.getTitle());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(10);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(4, 12, 4, 12);
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        view.setOnClickListener(v -> select(item.getItemId()));
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void select(int id) {
        selectedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            boolean on = child.getId() == id;
            child.setSelected(on);
            child.setBackgroundColor(on ? SELECTED_BG : Color.TRANSPARENT);
            child.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (listener != null) {
            listener.onItemSelected(id);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItemSelected(int id, boolean isSelected) {
        if (isSelected && id != selectedId) {
            select(id);
        }
    }
}
