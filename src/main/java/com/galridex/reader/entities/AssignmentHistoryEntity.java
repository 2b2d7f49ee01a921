/*
 * Describes one past submission of an assignment: when it happened, the file's name, path and
 * size, a message, notes and a status. All of these are Strings behind plain accessors.
 */
package com.galridex.reader.entities;

public class AssignmentHistoryEntity {
    /**
     * The date and size stay as the text received, and nothing here parses or orders them, so
     * sorting the history by date is left to the caller.
     */
    private String date;
    private String fileName;
    private String filePath;
    private String fileSize;
    private String message;
    private String notes;
    private String status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
