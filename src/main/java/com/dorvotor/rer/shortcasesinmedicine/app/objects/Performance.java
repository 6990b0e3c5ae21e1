/*
 * A plain bean whose three int fields start at 0 until they are set. caseId names the skill, and
 * its setters store accuracy and duration without any range check.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.objects;

/**
 * The best accuracy and duration stored for one skill.
 */
public class Performance {

    private int caseId;
    private int accuracy;
    private int duration;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
