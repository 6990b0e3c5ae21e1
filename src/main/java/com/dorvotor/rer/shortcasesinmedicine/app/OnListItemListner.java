/*
 * Callbacks a sub-case list sends its host: a notes tap, an explorer tap, and a tablet explorer
 * tap.
 */
package com.dorvotor.rer.shortcasesinmedicine.app;

import com.dorvotor.rer.shortcasesinmedicine.app.objects.SubCase;

public interface OnListItemListner {
    void onClickNotes(int caseId, int subCaseId);
    void onClickExplorer(SubCase subCase, int pos);
    void onClickTabletExplorer(SubCase subCase, int pos, String type);
}
