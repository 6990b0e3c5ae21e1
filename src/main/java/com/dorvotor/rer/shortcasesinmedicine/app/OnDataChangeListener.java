package com.dorvotor.rer.shortcasesinmedicine.app;

/**
 * Reports a changed case by its list position and id.
 */
public interface OnDataChangeListener {
    void onDataChanged(int casePos, int caseId);
}
