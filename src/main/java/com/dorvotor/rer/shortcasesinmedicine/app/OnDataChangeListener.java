package com.dorvotor.rer.shortcasesinmedicine.app;

/**
 * Reports a search tab's position and its result count.
 */
public interface OnDataChangeListener {
    void onDataChanged(int position, int dataCount);
}
