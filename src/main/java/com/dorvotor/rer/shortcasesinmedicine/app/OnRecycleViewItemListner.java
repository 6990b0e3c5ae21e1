/*
 * Callback for a tapped library item, with its position and type string.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import com.dorvotor.rer.shortcasesinmedicine.app.objects.Library;

public interface  OnRecycleViewItemListner {
    void onClickRecycleViewItem(int position, Library lib, String type);
}
