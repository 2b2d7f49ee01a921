/*
 * Builds the instruction page from intent extras into a WebView. On Start it hands the same
 * intent's extras to AssessmentStartTask on the thread pool and closes. Nothing is fetched from
 * the network here, and every value the test needs arrives in the intent.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import app.util.AssessmentSession;
import app.util.AssessmentStartTask;

/**
 * The instructions of a course assessment, before an attempt: the course's own instruction HTML
 * (ASSESSMENT_INSTRUCTION) and, when SHOW_DEFAULT_INSTRUCTIONS is set, the standard rules. Start
 * clears any earlier attempt and opens the test.
 */
public class AssessmentInstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_instruction);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String instruction = getIntent().getStringExtra("ASSESSMENT_INSTRUCTION");
        // A missing instruction extra becomes an empty page body, so the default rules alone can
        // still be shown.
        StringBuilder html = new StringBuilder(instruction == null ? "" : instruction);
        if (getIntent().getBooleanExtra("SHOW_DEFAULT_INSTRUCTIONS", false)) {
            html.append(getString(R.string.default_assessment_instructions));
        }
        ((WebView) findViewById(R.id.assessment_instruction_web_view))
                .loadDataWithBaseURL("https://api.example/readerapi/", html.toString(), "text/html", "UTF-8", null);
        Button start = findViewById(R.id.assessment_instruction_diaog_button);
        // The button label is a localized string looked up with the key start_test.
        start.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.start_test, "start_test"));
        start.setOnClickListener(v -> startTest());
    }

    private void startTest() {
        // This runs before the task is created, so the task starts from an empty session.
        AssessmentSession.getInstance().clear();
        // Missing string extras are passed as null and missing boolean extras as false. The task
        // runs on the thread pool, not the serial executor.
        new AssessmentStartTask(this,
                getIntent().getStringExtra("TITLE"),
                getIntent().getStringExtra("ITEM_ID"),
                getIntent().getStringExtra("COURSE_ID"),
                getIntent().getStringExtra("COURSE_TYPE"),
                getIntent().getBooleanExtra("SOLUTION_MODE", false),
                getIntent().getBooleanExtra("BOOKMARK_SUPPORT", false),
                getIntent().getBooleanExtra("IS_DOWNLOADED", false),
                getIntent().getBooleanExtra("IS_CONTROLLED_FLOW", false),
                getIntent().getStringExtra("INDEX"),
                getIntent().getBooleanExtra("IS_SAMPLE", false),
                getIntent().getBooleanExtra("IS_COMPLETED", false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The screen closes right after starting the task, without waiting for its result.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
