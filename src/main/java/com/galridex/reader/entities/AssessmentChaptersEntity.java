/*
 * Groups one chapter's name with two lists: its goals and its assessments. Both element types are
 * Serializable, so the whole chapter can be serialized.
 */
package com.galridex.reader.entities;

import java.util.ArrayList;

/** A chapter of a subject: its goals and the assessments that test it. */
public class AssessmentChaptersEntity implements java.io.Serializable {

    private String chapterName;
    /**
     * Both lists are null until set, and each getter returns the stored list itself, so a caller's
     * changes to it show up in this entity.
     */
    private ArrayList<AssessmentGoalsEntity> goalList;
    private ArrayList<AssessmentEntity> assessments;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public ArrayList<AssessmentGoalsEntity> getGoalList() {
        return goalList;
    }

    public void setGoalList(ArrayList<AssessmentGoalsEntity> goalList) {
        this.goalList = goalList;
    }

    public ArrayList<AssessmentEntity> getAssessments() {
        return assessments;
    }

    public void setAssessments(ArrayList<AssessmentEntity> assessments) {
        this.assessments = assessments;
    }

}
