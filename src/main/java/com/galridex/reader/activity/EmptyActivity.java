/*
 * Records completion of a course item and then returns to the course table of contents. onCreate
 * reads the course and item ids from the launching intent. For items already completed or sample
 * items it opens the contents screen at once with the next item disabled. Otherwise it runs a
 * CompletionSyncTask with itself as the ResultCallback, and the callbacks drive the progress bar,
 * the error toasts and the final hand-off. onDestroy cancels the task so no callbacks arrive after
 * the screen is gone.
 */
package com.galridex.reader.activity;

import app.ui2.ResultCallback;
import app.util.CompletionSyncTask;
import app.util.SessionManager;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

public class EmptyActivity extends AppCompatActivity implements ResultCallback {

    private String courseId;
    private String currentItemId;
    private ProgressBar progressBar;
    private CompletionSyncTask loadTask;

    /**
     * CLEAR_TOP removes any activities above an existing contents screen in the task, and finish()
     * drops this screen, so Back from the contents screen does not land here.
     */
    private void openTocActivity(boolean enableNextItem) {
        Intent intent = new Intent(this, CourseTocActivity2.class);
        intent.putExtra("CURRENT_ITEM_ID", currentItemId);
        intent.putExtra("ACTION", "next");
        intent.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
        intent.putExtra("IS_TAB", true);
        intent.putExtra("COURSE_ID", courseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        progressBar.setVisibility(View.GONE);
        ApplicationLevel app = ApplicationLevel.getInstance();
        Toast.makeText(this, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessage(String message, String itemId) {
        // Messages for other items are ignored; the ids are compared case-insensitively and the
        // message text is not used.
        if (!itemId.equalsIgnoreCase(currentItemId)) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        SessionManager preferences = SessionManager.getInstance(this);
        // The item is marked completed locally before navigating, and the contents screen then
        // opens with the next item enabled.
        preferences.markItemCompleted(courseId, currentItemId);
        openTocActivity(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        Intent intent = getIntent();
        boolean isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        boolean isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        courseId = intent.getStringExtra("COURSE_ID");
        currentItemId = intent.getStringExtra("CURRENT_ITEM_ID");

        // Either flag skips the network sync, and the contents screen opens with ENABLE_NEXT_ITEM
        // false.
        if (isCompleted || isSample) {
            openTocActivity(false);
        } else {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // This activity fills two of the parameters; it implements ResultCallback, whose
            // methods in this class react to the task.
            loadTask = new CompletionSyncTask(this, this, courseId, currentItemId, 0L);
            // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of queuing it
            // behind them on the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
