/*
 * Holds one goal's result figures as ints: the number of correct, incorrect and skipped questions,
 * the total questions, the total marks and the marks obtained, together with the goal's title.
 */
package com.galridex.reader.entities;

/** One goal (objective) of an assessment report, or a goal of a chapter. */
public class AssessmentGoalsEntity implements java.io.Serializable {

    private String goalTitle;
    /**
     * Unset counts read as 0, so a goal that was never filled looks the same as one with no
     * answers.
     */
    private int correctQuestions;
    private int incorrectQuestions;
    private int skipped;
    private int totalMarks;
    /**
     * No relation between the counts is checked. For example, correct 3, incorrect 1 and skipped 2
     * with totalQuestions 4 is stored as given, so callers that divide by totalQuestions or
     * totalMarks must handle 0 themselves.
     */
    private int totalQuestions;
    private int marksObtained;

    public String getGoalTitle() {
        return goalTitle;
    }

    public void setGoalTitle(String goalTitle) {
        this.goalTitle = goalTitle;
    }

    public int getCorrectQuestions() {
        return correctQuestions;
    }

    public void setCorrectQuestions(int correctQuestions) {
        this.correctQuestions = correctQuestions;
    }

    public int getIncorrectQuestions() {
        return incorrectQuestions;
    }

    public void setIncorrectQuestions(int incorrectQuestions) {
        this.incorrectQuestions = incorrectQuestions;
    }

    public int getSkipped() {
        return skipped;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }

    public int getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(int totalMarks) {
        this.totalMarks = totalMarks;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public int getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(int marksObtained) {
        this.marksObtained = marksObtained;
    }

}
