/*
 * Serializable value object describing one subcase within a case: its ids, its names, an image
 * reference held both as a string and as an int resource id, and availability, offer and promotion
 * flags.
 */
package com.dorvotor.rer.shortcasesinmedicine.objects;

import java.io.Serializable;

/**
 * Serializable lets a whole instance, with all its fields, be written out as one object, for
 * example through Bundle.putSerializable.
 */
public class SubCase implements Serializable {
    private int caseId;
    private int subcaseId;
    private String imageId;
    private int imageResourceId;
    private String caseName;
    private String subcaseName;
    private boolean isAvailable;
    private boolean isOffered;
    private boolean isPromotion;

    public SubCase() {
    }

    /**
     * Leaves imageId null, imageResourceId 0 and the offer and promotion flags false; set them
     * through the setters.
     */
    public SubCase(int caseId, int subcaseId, String caseName, String subcaseName, boolean isAvailable) {
        this.caseId = caseId;
        this.subcaseId = subcaseId;
        this.caseName = caseName;
        this.subcaseName = subcaseName;
        this.isAvailable = isAvailable;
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

    public void setSubCaseId(int subId) {
        this.subcaseId = subId;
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

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getSubCaseName() {
        return subcaseName;
    }

    public void setSubCaseName(String _subname) {
        this.subcaseName = _subname;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Boolean getIsAvailable() {
        return isAvailable;
    }

    /**
     * The value must not be null, since it is unboxed into a primitive boolean field.
     */
    public void setIsAvailable(Boolean value) {
        this.isAvailable = value;
    }

    public boolean getOffered() {
        return isOffered;
    }

    public void setOffered(boolean isOffered) {
        this.isOffered = isOffered;
    }

    public boolean getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(boolean isPromotion) {
        this.isPromotion = isPromotion;
    }
}
