/*
 * Carries one subject's summary figures for the assessment views, all stored as Strings and passed
 * through plain accessors with no parsing or checks.
 */
package com.galridex.reader.entities;

/** A subject of the user's assessments, with its test, goal and chapter counts and the percent of goals completed. */
public class AssessmentCategoryEntity implements java.io.Serializable {

    private String subjectName;
    /**
     * The counts are Strings that stay null until set, so a reader that needs numbers must parse
     * them and handle null or non-numeric text itself.
     */
    private String assessmentCount;
    private String goalsCount;
    private String completedCount;
    private String chapterCount;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getAssessmentCount() {
        return assessmentCount;
    }

    public void setAssessmentCount(String assessmentCount) {
        this.assessmentCount = assessmentCount;
    }

    public String getGoalsCount() {
        return goalsCount;
    }

    public void setGoalsCount(String goalsCount) {
        this.goalsCount = goalsCount;
    }

    /**
     * This value is stored exactly as given, and nothing here relates it to goalsCount.
     */
    public String getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(String completedCount) {
        this.completedCount = completedCount;
    }

    public String getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(String chapterCount) {
        this.chapterCount = chapterCount;
    }

}
