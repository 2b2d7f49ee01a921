/*
 * Loads a subject's chapters in the background, each with its goal titles and its assessments, and
 * lists them. A tap opens a dialog of that chapter's assessment titles, and choosing one hands its
 * title and id to AssessmentStartTask. The activity owns the chapters list and shares it with the
 * adapter. The background task fills a separate list, which is swapped in only on the main thread.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentChaptersEntity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.AssessmentChapterAdapter;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.AssessmentStartTask;

/**
 * The chapters of one subject (SUBJECT_NAME) with their goals. A tap on a chapter lists its
 * assessments, and picking one starts it.
 */
public class AssessmentChaptersActivity extends AppCompatActivity {

    /**
     * Shared with the adapter and changed only in onPostExecute, on the main thread.
     */
    private final ArrayList<AssessmentChaptersEntity> chapters = new ArrayList<>();
    private AssessmentChapterAdapter adapter;
    private String subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_chapters);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        subject = getIntent().getStringExtra("SUBJECT_NAME");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(subject);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ListView list = findViewById(R.id.chapters_list);
        adapter = new AssessmentChapterAdapter(this, chapters);
        list.setAdapter(adapter);
        // The chapter is taken from the adapter by position, so it is the one drawn in the tapped
        // row.
        list.setOnItemClickListener((parent, view, position, id) -> showAssessments(adapter.getItem(position)));
        new ChaptersTask().execute();
    }

    private void showAssessments(AssessmentChaptersEntity chapter) {
        ArrayList<AssessmentEntity> assessments = chapter.getAssessments();
        // The titles are indexed like the assessments list, so the dialog's which picks the
        // matching assessment. A chapter with no assessments gives a dialog with no items.
        String[] titles = new String[assessments.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = assessments.get(i).getTitle();
        new AlertDialog.Builder(this)
                .setTitle(chapter.getChapterName())
                .setItems(titles, (dialog, which) -> new AssessmentStartTask(this, assessments.get(which).getTitle(),
                        assessments.get(which).getAssessmentId(), false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR))
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ChaptersTask extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<AssessmentChaptersEntity> loaded = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The subject is URL-encoded as a path segment, so spaces or slashes in its name
                // keep the path intact. A missing SUBJECT_NAME makes encode throw, which lands in
                // the catch and reports failure.
                HttpResponse response = ApiClient.getAuthenticated("v1/users/assessments/subjects/"
                        + URLEncoder.encode(subject, "UTF-8") + "/chapters", new HashMap<>(), true);
                // Any status other than 200 counts as failure, and the chapters already shown are
                // not replaced.
                if (response.getStatusCode() != 200) return false;
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    AssessmentChaptersEntity chapter = new AssessmentChaptersEntity();
                    // chapterName is required, because getString throws when it is absent and that
                    // fails the whole load. Goals and assessments may be missing, and then give
                    // empty lists.
                    chapter.setChapterName(item.getString("chapterName"));
                    ArrayList<AssessmentGoalsEntity> goals = new ArrayList<>();
                    JSONArray goalNames = item.optJSONArray("goals");
                    // Goals arrive as plain strings, and each is wrapped in a goal entity that has
                    // only its title set.
                    for (int g = 0; goalNames != null && g < goalNames.length(); g++) {
                        AssessmentGoalsEntity goal = new AssessmentGoalsEntity();
                        goal.setGoalTitle(goalNames.getString(g));
                        goals.add(goal);
                    }
                    chapter.setGoalList(goals);
                    ArrayList<AssessmentEntity> assessments = new ArrayList<>();
                    JSONArray tests = item.optJSONArray("assessments");
                    for (int a = 0; tests != null && a < tests.length(); a++) {
                        AssessmentEntity assessment = new AssessmentEntity();
                        // Each assessment object must carry both _id and title, or the whole load
                        // fails.
                        assessment.setAssessmentId(tests.getJSONObject(a).getString("_id"));
                        assessment.setTitle(tests.getJSONObject(a).getString("title"));
                        assessments.add(assessment);
                    }
                    chapter.setAssessments(assessments);
                    loaded.add(chapter);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The result is dropped while the screen is closing, and the views are left untouched.
            if (isFinishing()) return;
            findViewById(R.id.chapters_progress_bar).setVisibility(View.GONE);
            if (ok) {
                // The list is cleared and refilled in place, so the adapter keeps the same list
                // object.
                chapters.clear();
                chapters.addAll(loaded);
                adapter.setChapters(chapters);
            } else {
                // On failure the earlier chapters stay listed, and only a localized error is
                // shown.
                Toast.makeText(AssessmentChaptersActivity.this, ApplicationLevel.getInstance()
                        .getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
