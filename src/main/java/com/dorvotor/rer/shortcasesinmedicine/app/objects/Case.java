/*
 * Stores a case's id and name as plain mutable fields, with setters that accept any value, null
 * included.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.objects;

/**
 * One case (a tab of the home screen).
 */
public class Case {

    /**
     * Reads 0 until setCaseId runs.
     */
    private int caseId;
    private String caseName;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
