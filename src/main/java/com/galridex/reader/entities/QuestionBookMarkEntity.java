/*
 * Holds one bookmarked question's ids, text, quiz details and creation date as mutable string
 * fields. The class is Serializable.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * An assessment question the user bookmarked.
 */
public class QuestionBookMarkEntity implements Serializable {

    /**
     * Stored apart from questionId and quizId, and none of the three is derived from another.
     */
    private String id;
    private String courseId;
    private String questionId;
    /**
     * Kept exactly as given; this class neither strips nor renders any markup in it.
     */
    private String questionText;
    private String quizId;
    private String quizTitle;
    /**
     * An unparsed string, so sorting bookmarks by date needs parsing outside this class.
     */
    private String createdDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getQuizTitle() {
        return quizTitle;
    }

    public void setQuizTitle(String quizTitle) {
        this.quizTitle = quizTitle;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

}
