/*
 * Holds one assessment attempt in memory, shared through getInstance. load clears the earlier
 * attempt and parses the server document into a flat list of QuestionEntity objects, a
 * section-to-first-position map and a language map. It then marks questions as answered from the
 * attempt's saved answers. The pages read questions by position and write answers back into the
 * same answers object. Mode setters must run after load, because load calls clear, which resets
 * those flags to false.
 */
package app.util;

import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The assessment attempt the player shows: the question set read from the server's assessment
 * document, the answers given so far, and how the attempt is played (review, bookmark, timed,
 * course item). AssessmentStartTask fills it; the player and its question pages read and update
 * it. One attempt at a time.
 */
public class AssessmentSession {

    /**
     * Created lazily by getInstance; the method is synchronized so that two threads calling it
     * first still get the same object.
     */
    private static AssessmentSession instance;

    /**
     * The document exactly as passed to load, kept for callers that need fields not copied out
     * below; clear replaces it with an empty object.
     */
    private JSONObject assessmentJson = new JSONObject();
    private final ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * Maps a section name to the position in questions of that section's first question. Insertion
     * order keeps the sections in the order they first appear.
     */
    private final LinkedHashMap<String, Integer> sections = new LinkedHashMap<>();
    /**
     * Maps a language key to its display name; load always puts "def" first.
     */
    private final LinkedHashMap<String, String> languageMap = new LinkedHashMap<>();
    /**
     * Maps a question id to a JSONArray holding that question's answer; load replaces it with the
     * attempt's saved answers when the document has them.
     */
    private JSONObject answers = new JSONObject();

    private String assessmentId = "";
    private String assessmentTitle = "";
    private String assessmentType = "";
    private String instruction = "";
    private String postSubmitMessage = "";
    private String courseId = "";
    private String courseType = "";
    private String itemIndex = "";
    private String bookmarkTarget = "";
    private boolean instantReport;
    private boolean reviewMode;
    private boolean courseAssessment;
    private boolean courseDownloaded;
    private boolean controlledFlow;
    private boolean hideNotVisited;
    private boolean readOnly;
    private boolean showStatusMarkers;
    private boolean bookmarkSupported;
    private boolean preview;
    /**
     * Minutes from the document times 60000, so a totaltime of 30 gives 1800000; 0 when the
     * document has no totaltime.
     */
    private long timeLimitMillis;
    /**
     * The attempt's totalTime from the document, in whatever unit the server sends; 0 when there
     * is no attempt.
     */
    private long previousElapsed;
    private long sessionStart;
    private int minTimeMinutes;

    /**
     * Returns the same object on every call, so each caller shares one attempt.
     */
    public static synchronized AssessmentSession getInstance() {
        if (instance == null) {
            instance = new AssessmentSession();
        }
        return instance;
    }

    /**
     * Reads one assessment document: {_id, galridex:resource: {title, instruction, totaltime
     * (minutes), type, instantReport, postSubmitMessage, hideNotVisited, showStatusMarkers,
     * minTime, languages, questions: {question: [...]}}, attempt: {answers, totalTime}}. A
     * question is {id, type, text (or {lang: text}), galridex:objective, options: [{id, text}],
     * correctOptions, solution, disabledReason}; a group is {id, questiongroup: true, text,
     * question: [...]}.
     */
    public void load(JSONObject document) throws JSONException {
        // Clearing first stops questions and sections from a previous load from piling up in the
        // lists.
        clear();
        assessmentJson = document;
        // getJSONObject and getString throw JSONException when the resource or _id is missing, so
        // a document without them fails the whole load; the optional fields below fall back to
        // defaults.
        JSONObject resource = document.getJSONObject("galridex:resource");
        assessmentId = document.getString("_id");
        assessmentTitle = resource.optString("galridex:title", "");
        assessmentType = resource.optString("galridex:type", "practice");
        instruction = resource.optString("galridex:instruction", "");
        postSubmitMessage = resource.optString("galridex:postSubmitMessage", "");
        instantReport = resource.optBoolean("galridex:instantReport", false);
        hideNotVisited = resource.optBoolean("galridex:hideNotVisited", false);
        showStatusMarkers = resource.optBoolean("galridex:showStatusMarkers", false);
        minTimeMinutes = resource.optInt("galridex:minTime", 0);
        // The minutes are multiplied as a long, so large limits do not overflow int arithmetic.
        timeLimitMillis = resource.optLong("galridex:totaltime", 0) * 60 * 1000;

        JSONObject languages = resource.optJSONObject("galridex:languages");
        // "def" goes in before the server's keys. If the server also sends "def", put replaces the
        // name but the key keeps its first position in the LinkedHashMap.
        languageMap.put("def", "Default");
        if (languages != null) {
            for (Iterator<String> keys = languages.keys(); keys.hasNext(); ) {
                String key = keys.next();
                languageMap.put(key, languages.getString(key));
            }
        }

        JSONArray list = resource.getJSONObject("galridex:questions").getJSONArray("question");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // A group is flattened: each child becomes its own question tagged with the group's id
            // and text, and the group itself never becomes a question. For example, [q1, group{q2,
            // q3}] yields three questions at positions 0, 1 and 2.
            if (item.optBoolean("questiongroup", false)) {
                JSONArray children = item.getJSONArray("question");
                for (int j = 0; j < children.length(); j++) {
                    QuestionEntity question = parseQuestion(children.getJSONObject(j));
                    question.setGroup(item.getString("id"), item.optString("text", ""));
                    addQuestion(question);
                }
            } else {
                addQuestion(parseQuestion(item));
            }
        }

        // Without an attempt, answers stays the empty object set by clear and previousElapsed
        // stays 0.
        JSONObject attempt = document.optJSONObject("attempt");
        if (attempt != null) {
            answers = attempt.optJSONObject("answers") != null ? attempt.getJSONObject("answers") : new JSONObject();
            previousElapsed = attempt.optLong("totalTime", 0);
        }
        // Only a non-empty JSONArray counts as answered. An empty array, or a value stored under
        // the id that is not an array, leaves the status as the entity set it.
        for (QuestionEntity question : questions) {
            if (answers.optJSONArray(question.getQuestionId()) != null
                    && answers.getJSONArray(question.getQuestionId()).length() > 0) {
                question.setQuestionStatus("answered");
            }
        }
        // Wall-clock milliseconds taken at the end of parsing, so the time spent parsing is not
        // counted in this session.
        sessionStart = new Date().getTime();
    }

    /**
     * Builds one question. text is either an object keyed by language, copied key by key, or a
     * plain string stored under "def"; options and correctOptions keep their array order.
     */
    private QuestionEntity parseQuestion(JSONObject item) throws JSONException {
        QuestionEntity question = new QuestionEntity(item.getString("id"),
                item.optString("type", "objective"), item.optString("galridex:objective", ""));
        Object text = item.opt("text");
        if (text instanceof JSONObject) {
            JSONObject texts = (JSONObject) text;
            for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                question.putText(key, texts.getString(key));
            }
        } else {
            question.putText("def", item.optString("text", ""));
        }
        JSONArray options = item.optJSONArray("options");
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                question.getOptions().add(new OptionsEntity(option.getString("id"), option.optString("text", "")));
            }
        }
        JSONArray correct = item.optJSONArray("correctOptions");
        if (correct != null) {
            for (int i = 0; i < correct.length(); i++) {
                question.getCorrectOptions().add(correct.getString(i));
            }
        }
        question.setSolution(item.optString("solution", ""));
        question.setDisabledReason(item.optString("disabledReason", ""));
        // The bookmark flag depends only on whether the bookmarkId key is present; the id itself
        // is null when the key is absent.
        question.setBookmark(item.has("bookmarkId"));
        question.setBookMarkId(item.optString("bookmarkId", null));
        return question;
    }

    /**
     * The position is recorded before the add, so it equals the index the new question receives.
     * Sections A, A, B map to A→0 and B→2.
     */
    private void addQuestion(QuestionEntity question) {
        if (!sections.containsKey(question.getSection())) {
            sections.put(question.getSection(), questions.size());
        }
        questions.add(question);
    }

    /** Forgets the attempt. */
    public void clear() {
        assessmentJson = new JSONObject();
        questions.clear();
        sections.clear();
        languageMap.clear();
        answers = new JSONObject();
        // The chained assignment sets all seven flags to false. instantReport, hideNotVisited and
        // showStatusMarkers are not reset here, but load sets each of them again.
        reviewMode = readOnly = preview = courseAssessment = courseDownloaded = controlledFlow = bookmarkSupported = false;
        bookmarkTarget = "";
        previousElapsed = 0;
    }

    /**
     * Same effect as clear.
     */
    public void resetSession() {
        clear();
    }

    /**
     * Same effect as clear.
     */
    public void releaseSession() {
        clear();
    }

    // ── The attempt's answers ────────────────────────────────────────────────

    public JSONObject getAnswers() {
        return answers;
    }

    /** Records the selected option ids (or typed text) of a question. */
    public void saveAnswer(String questionId, JSONArray answer) {
        // If put throws, the error is only printed and no answer is stored for that question.
        try {
            answers.put(questionId, answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveUploadedFile(String questionId, JSONObject file) throws JSONException {
        // The file is wrapped in a one-element array, so load's non-empty-array check marks the
        // question as answered when the attempt is reloaded.
        answers.put(questionId, new JSONArray().put(file));
    }

    public void removeUploadedFile(String questionId) {
        answers.remove(questionId);
    }

    /**
     * Stops at the first subjective or file question; returns false when there are no questions.
     */
    public boolean hasSubjectiveQuestions() {
        for (QuestionEntity question : questions) {
            if (question.getQuestionType().equals("subjective") || question.getQuestionType().equals("file")) {
                return true;
            }
        }
        return false;
    }

    // ── Questions and their sections ─────────────────────────────────────────

    public int getQuestionCount() {
        return questions.size();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public QuestionEntity getQuestion(int position) {
        return questions.get(position);
    }

    /**
     * Returns the field itself, so changes the caller makes change this attempt's questions.
     */
    public ArrayList<QuestionEntity> getQuestions() {
        return questions;
    }

    /** The section names, in question order, for the section spinner. */
    public ArrayList<String> getLanguageNames() {
        // Builds a new list of the section keys on each call, so editing the result does not touch
        // the sections map.
        return new ArrayList<>(sections.keySet());
    }

    /** The first question of a section. */
    public int getLanguageIndex(String section) {
        // An unknown section falls back to position 0.
        Integer index = sections.get(section);
        return index != null ? index : 0;
    }

    /** The section of the question at a position. */
    public String getLanguageKeyAt(int position) {
        return questions.get(position).getSection();
    }

    /**
     * The selector is only worth showing when there are at least two sections.
     */
    public boolean isObjectiveSpinnerVisible() {
        return sections.size() > 1;
    }

    public LinkedHashMap<String, String> getLanguageMap() {
        return languageMap;
    }

    // ── How the attempt is played ───────────────────────────────────────────

    public void setCourseItem(String courseId, String courseType, String itemIndex, boolean downloaded,
                              boolean controlledFlow, boolean bookmarkSupported) {
        // This is the only setter that turns on courseAssessment; clear turns it off again.
        this.courseAssessment = true;
        this.courseId = courseId;
        this.courseType = courseType;
        this.itemIndex = itemIndex;
        this.courseDownloaded = downloaded;
        this.controlledFlow = controlledFlow;
        this.bookmarkSupported = bookmarkSupported;
    }

    public void setSolutionMode(boolean solutionMode) {
        this.reviewMode = solutionMode;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Bookmark mode always makes the attempt read-only, and a null target is stored as an empty
     * string so callers never see null.
     */
    public void setBookmarkMode(String nextBookmark) {
        this.readOnly = true;
        this.bookmarkTarget = nextBookmark == null ? "" : nextBookmark;
    }

    public JSONObject getAssessmentJson() {
        return assessmentJson;
    }

    public String getAssessmentId() {
        return assessmentId;
    }

    public String getAssessmentTitle() {
        return assessmentTitle;
    }

    public String getAssessmentType() {
        return assessmentType;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getPostSubmitMessage() {
        return postSubmitMessage;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getItemIndex() {
        return itemIndex;
    }

    public String getBookmarkTarget() {
        return bookmarkTarget;
    }

    public boolean isInstantReport() {
        return instantReport;
    }

    public boolean isReviewMode() {
        return reviewMode;
    }

    public boolean isCourseAssessment() {
        return courseAssessment;
    }

    public boolean isCourseDownloaded() {
        return courseDownloaded;
    }

    public boolean isControlledFlow() {
        return controlledFlow;
    }

    public boolean isHideNotVisited() {
        return hideNotVisited;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isShowStatusMarkers() {
        return showStatusMarkers;
    }

    public boolean isBookmarkSupported() {
        return bookmarkSupported;
    }

    public boolean isPreview() {
        return preview;
    }

    public long getTimeLimitMillis() {
        return timeLimitMillis;
    }

    public long getPreviousElapsed() {
        return previousElapsed;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public int getMinTimeMinutes() {
        return minTimeMinutes;
    }
}
