package com.galridex.reader.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One question of an assessment attempt: its text per language, type (objective, multichoice,
 * subjective or file), options, the correct options when the server sends them, and the state the
 * player keeps for it (status in the question list, bookmark, checked answer, review colours).
 */
public class QuestionEntity {

    private final String questionId;
    private final String questionType;
    private final String section;
    private final HashMap<String, String> texts = new HashMap<>();
    private final ArrayList<OptionsEntity> options = new ArrayList<>();
    private final ArrayList<String> correctOptions = new ArrayList<>();
    private String solution = "";
    private String groupId;
    private String groupText = "";
    private String disabledReason = "";
    private String questionStatus = "not_visited";
    private String solutionRemark = "";
    private int reviseListColor;
    private boolean bookmark;
    private String bookMarkId;
    private boolean showInstantSolution;

    public QuestionEntity(String questionId, String questionType, String section) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.section = section;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    /** The objective (section) the question belongs to. */
    public String getSection() {
        return section;
    }

    public void putText(String languageKey, String html) {
        texts.put(languageKey, html);
    }

    /** The text in the given language, or the default one. */
    public String getText(String languageKey) {
        String text = texts.get(languageKey);
        return text != null ? text : texts.get("def");
    }

    public boolean isMultiLangual() {
        return texts.size() > 1;
    }

    public List<OptionsEntity> getOptions() {
        return options;
    }

    public List<String> getCorrectOptions() {
        return correctOptions;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public boolean isGroupQuestion() {
        return groupId != null;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupText() {
        return groupText;
    }

    public void setGroup(String groupId, String groupText) {
        this.groupId = groupId;
        this.groupText = groupText;
    }

    public String getDisabledReason() {
        return disabledReason;
    }

    public void setDisabledReason(String disabledReason) {
        this.disabledReason = disabledReason;
    }

    public String getQuestionStatus() {
        return questionStatus;
    }

    public void setQuestionStatus(String questionStatus) {
        this.questionStatus = questionStatus;
    }

    public String getSolutionRemark() {
        return solutionRemark;
    }

    public void setSolutionRemark(String solutionRemark) {
        this.solutionRemark = solutionRemark;
    }

    public int getReviseListColor() {
        return reviseListColor;
    }

    public void setReviseListColor(int reviseListColor) {
        this.reviseListColor = reviseListColor;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getBookMarkId() {
        return bookMarkId;
    }

    public void setBookMarkId(String bookMarkId) {
        this.bookMarkId = bookMarkId;
    }

    /** True once the answer of this question is checked and its solution shown. */
    public boolean isShowInstantSolution() {
        return showInstantSolution;
    }

    public void setShowInstantSolution(boolean showInstantSolution) {
        this.showInstantSolution = showInstantSolution;
    }
}
