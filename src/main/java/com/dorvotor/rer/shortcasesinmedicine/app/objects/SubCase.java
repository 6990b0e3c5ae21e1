/*
 * Serializable data holder for one sub-case within a case: its ids, names, a tag, three image
 * resource ids, a string image id and flags for free, offered and promotion status. Fields are
 * plain values read and written through getters and setters that do no checking.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.objects;

import java.io.Serializable;

public class SubCase implements Serializable {

    private int caseId;
    private int subcaseId;
    private int imageResourceId;
    private int caseImageResourceId;
    private int caseLargeImageResourceId;

    private String imageId;
    private String subcaseName;
    private String caseName;
    private String tag;
    private boolean isFree;
    private boolean isOffered;
    private boolean isPromotion;

    /**
     * Both ids start at -1 so an unfilled instance can be told apart from one with real ids; the
     * image resource ids stay 0, the strings null and the flags false.
     */
    public SubCase() {
        this.caseId = -1;
        this.subcaseId = -1;
    }

    /**
     * Leaves imageId, every image resource id and the offered and promotion flags at their
     * defaults (null, 0 and false).
     */
    public SubCase(int caseId, int subcaseId, String caseName, String subcaseName, String tag, boolean isFree) {
        this.caseId = caseId;
        this.subcaseId = subcaseId;
        this.caseName = caseName;
        this.subcaseName = subcaseName;
        this.isFree = isFree;
        this.tag = tag;
    }

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public int getSubCaseId() {
        return subcaseId;
    }

    public void setSubCaseId(int subcaseId) {
        this.subcaseId = subcaseId;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getCaseLargeImageResourceId() {
        return caseLargeImageResourceId;
    }

    public void setCaseLargeImageResourceId(int caseLargeImageResourceId) {
        this.caseLargeImageResourceId = caseLargeImageResourceId;
    }

    public int getCaseImageResourceId() {
        return caseImageResourceId;
    }

    public void setCaseImageResourceId(int caseImageResourceId) {
        this.caseImageResourceId = caseImageResourceId;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getSubCaseName() {
        return subcaseName;
    }

    public void setSubCaseName(String subcaseName) {
        this.subcaseName = subcaseName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The primitive field is autoboxed, so this never returns null.
     */
    public Boolean getIsFree() {
        return isFree;
    }

    /**
     * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public boolean getOffered() {
        return isOffered;
    }

    public void setOffered(boolean offered) {
        isOffered = offered;
    }

    public boolean getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }
}
