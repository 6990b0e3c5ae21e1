/*
 * Callback for a sub-case tapped in a tablet list, with its position.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;

public interface OnTabletListItemListner {
    void onSubcaseClick(SubCase subCase, int pos);
}
