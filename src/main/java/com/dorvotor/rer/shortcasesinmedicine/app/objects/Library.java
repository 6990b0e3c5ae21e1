/*
 * A mutable bean with no checks. caseId and subcaseId tie the item to its sub-case, id, name and
 * path identify the item and its file, and audioImagePath and description complete an audio item.
 * Every setter stores its value as given.
 */
package com.dorvotor.rer.shortcasesinmedicine.app.objects;

/**
 * One library item of a sub-case: an image, or an audio with its waveform image and description.
 */
public class Library {

    private int caseId;
    private int subcaseId;
    private int id;
    private String name;
    /**
     * Stored as given and not resolved or checked here.
     */
    private String path;
    /**
     * Stays null for an item whose setter is never called, such as an image.
     */
    private String audioImagePath;
    private String description;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAudioImagePath() {
        return audioImagePath;
    }

    public void setAudioImagePath(String audioImagePath) {
        this.audioImagePath = audioImagePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
