/*
 * Pages through the questions of the AssessmentSession singleton, with one QuestionFragment per
 * position. Each fragment reads its question from the session by its POSITION argument and reaches
 * the player through the host activity cast to PagerCallbacks. The fragment renders the question
 * HTML in a WebView, then binds the bookmark icon, an answer control chosen by question type, and
 * the solution. Answers are written back to the session as JSON arrays, and the player's static
 * answered, skipped and unattempted counts are adjusted. Every notify method recreates all pages,
 * because getItemPosition always returns POSITION_NONE.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.OptionsEntity;
import com.galridex.reader.entities.QuestionEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AssessmentSession;

/**
 * One page per question of the attempt in AssessmentSession. A page shows the question text (in
 * the player's language), its options or answer field, and a bookmark toggle; answering records
 * the answer in the session and moves the question to "answered". Once a question is checked, or
 * in review, the options are coloured and the solution shown.
 */
public class QuestionPagerAdapter extends FragmentStatePagerAdapter {

    /** What the pages need from the player. */
    public interface PagerCallbacks {
        String getContentPath();

        boolean isCourseDownloaded();

        boolean isReadOnly();

        String getAssessmentId();

        String getCourseId();

        /**
         * When true, every page is locked and shows its solution.
         */
        boolean isRevisionMode();

        /**
         * Receives the 1-based question number and the reason from the page that became visible.
         */
        void showDisabledQuestion(int questionNo, String reason);

        void hideDisabledQuestion();

        void pickFile(String questionId);

        void removeUploadedFile(String questionId);

        void addBookmark(String questionId);

        void removeBookmark(String questionId);

        String getLanguageKey();

        /**
         * Serves a WebView request from downloaded content. It is only consulted while
         * isCourseDownloaded is true.
         */
        WebResourceResponse interceptRequest(String url);
    }

    /**
     * The adapter shares this instance with every QuestionFragment. getCount reflects the
     * session's question count at each call.
     */
    private final AssessmentSession session = AssessmentSession.getInstance();
    private final PagerCallbacks callbacks;

    public QuestionPagerAdapter(FragmentManager fm, Context context, PagerCallbacks callbacks) {
        // Uses the single-argument constructor, so pages learn they are visible through
        // setUserVisibleHint, which QuestionFragment relies on.
        super(fm);
        this.callbacks = callbacks;
    }

    @Override
    public int getCount() {
        return session.getQuestionCount();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only the position is passed. The fragment fetches its question when its view is created,
        // so it shows the session's data as of that moment.
        QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages. This
        // is how checked answers and other session changes reach pages already on screen.
        return POSITION_NONE;
    }

    /** Redraws every page, e.g. after a language switch or an upload. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Redraws the pages after the question list's status markers changed. */
    public void notifyStatusMarkersChanged(int position) {
        notifyDataSetChanged();
    }

    /** Checks the answer of the question at a position: its solution is shown from now on. */
    public void checkAnswer(int position) {
        // Sets the flag read by isLocked and bindSolution. The rebuild that follows disables the
        // controls and colours the options.
        session.getQuestion(position).setShowInstantSolution(true);
        notifyDataSetChanged();
    }

    public String getQuestionKey(int position) {
        return session.getQuestion(position).getQuestionId();
    }

    public static class QuestionFragment extends Fragment {

        private QuestionEntity question;
        private int position;
        private PagerCallbacks callbacks;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.assessment_question_page, container, false);
            AssessmentSession session = AssessmentSession.getInstance();
            // Read before the range check, so the field is set even for a page left unbound.
            position = requireArguments().getInt("POSITION");
            // For a position past the session's last question, the layout is returned unbound.
            // question and callbacks stay null, which setUserVisibleHint checks for.
            if (position >= session.getQuestionCount()) return view;
            question = session.getQuestion(position);
            // The host activity must implement PagerCallbacks, or this cast throws
            // ClassCastException.
            callbacks = (PagerCallbacks) requireActivity();

            TextView numberText = view.findViewById(R.id.question_number_text);
            // Numbers are 1-based, so position 0 shows "1. ".
            numberText.setText((position + 1) + ". ");
            TextView groupText = view.findViewById(R.id.question_group_text);
            groupText.setVisibility(question.isGroupQuestion() ? View.VISIBLE : View.GONE);
            // The group text is filled whether or not the view is visible.
            groupText.setText(Html.fromHtml(question.getGroupText()));
            WebView webView = view.findViewById(R.id.question_web_view);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest request) {
                    // Returning null lets the WebView fetch the request itself.
                    return callbacks.isCourseDownloaded() ? callbacks.interceptRequest(request.getUrl().toString()) : null;
                }
            });
            // Relative links in the question resolve under the downloaded content folder for
            // offline courses, and under the API root otherwise.
            String base = callbacks.isCourseDownloaded() ? "file://" + callbacks.getContentPath() + "/" : "https://api.example/readerapi/";
            // The question HTML is chosen by the player's current language key.
            webView.loadDataWithBaseURL(base, question.getText(callbacks.getLanguageKey()), "text/html", "UTF-8", null);

            bindBookmark(view.findViewById(R.id.question_bookmark_icon));
            bindAnswer(view, session);
            bindSolution(view, session);
            return view;
        }

        @Override
        public void setUserVisibleHint(boolean visible) {
            super.setUserVisibleHint(visible);
            // Does nothing for unbound pages. Otherwise the player shows a non-empty disabled
            // reason and hides the notice when the reason is empty.
            if (visible && question != null && callbacks != null) {
                if (question.getDisabledReason().isEmpty()) callbacks.hideDisabledQuestion();
                else callbacks.showDisabledQuestion(position + 1, question.getDisabledReason());
            }
        }

        private boolean isLocked() {
            // A page is locked in revision mode, once its instant solution is on, or while the
            // question is disabled. Locked pages still show saved answers but reject edits.
            return callbacks.isRevisionMode() || question.isShowInstantSolution() || !question.getDisabledReason().isEmpty();
        }

        private void bindBookmark(ImageView icon) {
            // The icon only reflects the question's flag. A tap asks the player to change the
            // bookmark, and the icon itself is not changed here.
            icon.setImageResource(question.isBookmark() ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark_outline);
            icon.setOnClickListener(v -> {
                if (question.isBookmark()) callbacks.removeBookmark(String.valueOf(position));
                else callbacks.addBookmark(String.valueOf(position));
            });
        }

        private void bindAnswer(View view, AssessmentSession session) {
            LinearLayout optionsList = view.findViewById(R.id.question_options_list);
            EditText answerInput = view.findViewById(R.id.question_answer_input);
            View fileContainer = view.findViewById(R.id.question_file_container);
            // Saved answers are JSON arrays keyed by question id: option ids, one typed string, or
            // one file object. A missing entry is treated as an empty array.
            JSONArray answer = session.getAnswers().optJSONArray(question.getQuestionId());
            if (answer == null) answer = new JSONArray();
            String type = question.getQuestionType();
            answerInput.setVisibility(type.equals("subjective") ? View.VISIBLE : View.GONE);
            fileContainer.setVisibility(type.equals("file") ? View.VISIBLE : View.GONE);
            // Cleared so that binding the same view again never doubles the option buttons.
            optionsList.removeAllViews();
            if (type.equals("objective") || type.equals("multichoice")) {
                for (OptionsEntity option : question.getOptions()) {
                    // Single choice uses radio buttons and multiple choice uses check boxes. They
                    // sit in a plain LinearLayout, not a RadioGroup, so onOptionTapped unchecks
                    // the others itself.
                    CompoundButton button = type.equals("objective") ? new RadioButton(getContext()) : new CheckBox(getContext());
                    button.setText(Html.fromHtml(option.getText()));
                    // The tag carries the option id, which onOptionTapped and bindSolution read
                    // back.
                    button.setTag(option.getOptionId());
                    button.setChecked(contains(answer, option.getOptionId()));
                    button.setEnabled(!isLocked());
                    button.setOnClickListener(v -> onOptionTapped(optionsList, type, session, v));
                    optionsList.addView(button);
                }
            } else if (type.equals("subjective")) {
                // Shows the first array element, or a blank field when nothing was saved.
                answerInput.setText(answer.optString(0, ""));
                answerInput.setEnabled(!isLocked());
                // The watcher is added after setText, so restoring the saved text does not record
                // an answer.
                answerInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        JSONArray typed = new JSONArray();
                        // Emptying the field saves an empty array, which recordAnswer treats as
                        // clearing the answer.
                        if (s.length() > 0) typed.put(s.toString());
                        recordAnswer(session, typed);
                    }
                });
            } else if (type.equals("file")) {
                TextView fileName = view.findViewById(R.id.question_file_name);
                Button upload = view.findViewById(R.id.question_upload_button);
                Button remove = view.findViewById(R.id.question_remove_file_button);
                // The file answer is the first element, an object with a name. A missing or
                // non-object element counts as no file.
                JSONObject file = answer.optJSONObject(0);
                fileName.setText(file != null ? file.optString("name", "") : "");
                // Remove is offered only for an existing file on an unlocked page, and upload is
                // hidden whenever the page is locked.
                remove.setVisibility(file != null && !isLocked() ? View.VISIBLE : View.GONE);
                upload.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
                // File choice and removal are left to the player, keyed by question id.
                upload.setOnClickListener(v -> callbacks.pickFile(question.getQuestionId()));
                remove.setOnClickListener(v -> callbacks.removeUploadedFile(question.getQuestionId()));
            }
        }

        private void onOptionTapped(LinearLayout optionsList, String type, AssessmentSession session, View tapped) {
            // Rebuilds the selection from every button's checked state, not just the tapped one.
            // For example, options A, B and C with A and C checked saves [A, C].
            JSONArray selected = new JSONArray();
            for (int i = 0; i < optionsList.getChildCount(); i++) {
                CompoundButton button = (CompoundButton) optionsList.getChildAt(i);
                // For objective questions every other button is unchecked, keeping a single
                // choice. The tapped button keeps the state the tap gave it.
                if (type.equals("objective") && button != tapped) button.setChecked(false);
                if (button.isChecked()) selected.put(button.getTag());
            }
            recordAnswer(session, selected);
        }

        /**
         * A first answer moves the question from not visited or skipped to answered; clearing it
         * moves it back to skipped. The player's submit dialog shows these counts.
         */
        private void recordAnswer(AssessmentSession session, JSONArray answer) {
            // The answer is saved to the session first, whether or not the status changes.
            session.saveAnswer(question.getQuestionId(), answer);
            String status = question.getQuestionStatus();
            // Example: answering a not-visited question takes unattempted from 5 to 4 and answered
            // from 2 to 3. Clearing it later takes answered from 3 to 2 and skipped from 1 to 2.
            // Any status other than skipped or answered is counted as unattempted, and editing an
            // answered question changes no counts.
            if (answer.length() > 0 && !status.equals("answered")) {
                if (status.equals("skipped")) AssessmentPlayerActivity2.skippedCount--;
                else AssessmentPlayerActivity2.unattemptedCount--;
                AssessmentPlayerActivity2.answeredCount++;
                question.setQuestionStatus("answered");
            } else if (answer.length() == 0 && status.equals("answered")) {
                AssessmentPlayerActivity2.answeredCount--;
                AssessmentPlayerActivity2.skippedCount++;
                question.setQuestionStatus("skipped");
            }
        }

        private void bindSolution(View view, AssessmentSession session) {
            TextView solutionText = view.findViewById(R.id.question_solution_text);
            // The solution shows only in revision mode or after the question was checked.
            if (!(callbacks.isRevisionMode() || question.isShowInstantSolution())) {
                solutionText.setVisibility(View.GONE);
                return;
            }
            JSONArray answer = session.getAnswers().optJSONArray(question.getQuestionId());
            if (answer == null) answer = new JSONArray();
            LinearLayout optionsList = view.findViewById(R.id.question_options_list);
            // Relies on bindAnswer having already built the option buttons. Subjective and file
            // pages have none, so only the solution text is set for them.
            for (int i = 0; i < optionsList.getChildCount(); i++) {
                CompoundButton button = (CompoundButton) optionsList.getChildAt(i);
                String id = (String) button.getTag();
                // Correct options turn green whether chosen or not, and a chosen wrong option
                // turns red. Other options keep their colour.
                if (question.getCorrectOptions().contains(id)) button.setTextColor(Color.rgb(76, 175, 121));
                else if (contains(answer, id)) button.setTextColor(Color.rgb(235, 80, 84));
            }
            String remark = question.getSolutionRemark();
            // A non-empty remark comes first on its own line. For example, the remark "Well done"
            // is shown as "Well done<br/>" followed by the solution.
            solutionText.setText(Html.fromHtml((remark.isEmpty() ? "" : remark + "<br/>") + question.getSolution()));
            solutionText.setVisibility(View.VISIBLE);
        }

        /**
         * Compares with String equals, so a non-string element never matches. A JSONException
         * while reading an element ends the search with false.
         */
        private static boolean contains(JSONArray array, String value) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    if (value.equals(array.get(i))) return true;
                } catch (JSONException e) {
                    return false;
                }
            }
            return false;
        }
    }
}
