/*
 * Bundles one report's title, its raw response text, an instant-report flag and a post-submit
 * message, all behind plain accessors.
 */
package com.galridex.reader.entities;

/** One report (live or practice) of an assessment, holding the report response it is drawn from. */
public class AssessmentReportEntity implements java.io.Serializable {

    private String reportTitle;
    /**
     * The response is kept as one unparsed String, and nothing here reads its contents.
     */
    private String reportData;
    /**
     * The flag is false until set, so a report whose flag was never filled reads as not instant.
     */
    private boolean instantReport;
    private String postSubmitMessage;

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportData() {
        return reportData;
    }

    public void setReportData(String reportData) {
        this.reportData = reportData;
    }

    public boolean isInstantReport() {
        return instantReport;
    }

    public void setInstantReport(boolean instantReport) {
        this.instantReport = instantReport;
    }

    public String getPostSubmitMessage() {
        return postSubmitMessage;
    }

    public void setPostSubmitMessage(String postSubmitMessage) {
        this.postSubmitMessage = postSubmitMessage;
    }

}
