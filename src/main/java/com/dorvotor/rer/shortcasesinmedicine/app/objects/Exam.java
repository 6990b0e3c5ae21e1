/*
 * A mutable bean with no validation. caseId and subcaseId tie the entry to its sub-case, while id,
 * name and content hold the entry itself, and every setter stores its argument unchanged.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.objects;

/**
 * One examination entry of a sub-case.
 */
public class Exam {

    /**
     * Both ids default to 0 until they are set.
     */
    private int caseId;
    private int subcaseId;
    private int id;
    private String name;
    private String content;

    public int getCaseId() {
        return caseId;
    }

    public void setCaseId(int caseId) {
        this.caseId = caseId;
    }

    public int getSubcaseId() {
        return subcaseId;
    }

    public void setSubcaseId(int subcaseId) {
        this.subcaseId = subcaseId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
