/*
 * Holds an assignment's state for display: its title and status, the instruction and confirmation
 * HTML, the current file's name, path and size, a report flag, and the past submissions as
 * AssignmentHistoryEntity items. Values pass through plain accessors with no checks.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/**
 * Unlike the assessment entities, this class does not implement Serializable, and neither do its
 * history entries, so neither can go where a Serializable value is required.
 */
public class AssignmentEntity {
    private String confirmationHtml;
    private String fileName;
    private String filePath;
    private String fileSize;
    /**
     * The list is null until set, and the getter returns the stored list itself rather than a
     * copy.
     */
    private ArrayList<AssignmentHistoryEntity> historyList;
    private String instructionsHtml;
    private String status;
    private boolean report;
    private String title;

    public String getConfirmationHtml() {
        return confirmationHtml;
    }

    public void setConfirmationHtml(String confirmationHtml) {
        this.confirmationHtml = confirmationHtml;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public ArrayList<AssignmentHistoryEntity> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList<AssignmentHistoryEntity> historyList) {
        this.historyList = historyList;
    }

    public String getInstructionsHtml() {
        return instructionsHtml;
    }

    public void setInstructionsHtml(String instructionsHtml) {
        this.instructionsHtml = instructionsHtml;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
