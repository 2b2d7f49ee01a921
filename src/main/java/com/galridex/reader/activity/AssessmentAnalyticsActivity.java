/*
 * Loads report data for one assessment and shows it as pages in a ViewPager. onCreate reads the
 * title, id, instant-report flag and post-submit message from the intent extras and starts
 * LoadReportsTask. The task requests the assessment's users endpoint and adds one
 * AssessmentReportEntity to reports for each of the liveReport and practiceReport keys it finds,
 * so the list holds zero to two entries. onPostExecute then builds the pager through
 * populateReports, or shows the second-login message or an error toast.
 */
package com.galridex.reader.activity;

import app.ids.ViewIds;
import app.adapters.AssessmentReportPagerAdapter;

import app.util.Utility;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentReportEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class AssessmentAnalyticsActivity extends AppCompatActivity {

    private ApplicationLevel appLevel;
    private ArrayList<AssessmentReportEntity> reports = new ArrayList<AssessmentReportEntity>();
    private ViewPager reportPager;
    private ProgressBar reportProgressBar;
    private TabLayout tabLayout;
    private String assessmentTitle = "";
    private String assessmentId = "";
    private boolean instantReport = false;
    private String postSubmitMessage = "";

    /**
     * Runs only after the task returns "true", so reports is already filled; the adapter gets the
     * list plus the assessment id and title.
     */
    private void populateReports() {
        AssessmentReportPagerAdapter adapter = new AssessmentReportPagerAdapter(getSupportFragmentManager(), this.reports, this.assessmentId, this.assessmentTitle);
        this.reportPager.setAdapter(adapter);

        // Converts 4dp to pixels for the current density, e.g. density 2.0 gives 8px; the int cast
        // drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        this.reportPager.setPageMargin(pageMargin);

        this.tabLayout.setupWithViewPager(this.reportPager);
        // Tabs are linked to the pager and then hidden, so the tab strip does not show on this
        // screen.
        this.tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_report);

        this.appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE blocks screenshots and display on non-secure screens; it is set only when
        // isReady() is true.
        if(this.appLevel.isReady()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(this.appLevel.getLocalizedString(R.string.reports, "reports"));
        }

        this.reportProgressBar = (ProgressBar) findViewById(ViewIds.assessment_report_progress_bar);
        this.reportPager = (ViewPager) findViewById(ViewIds.report_pager);
        this.tabLayout = (TabLayout) findViewById(ViewIds.tabs);

        Bundle bundle = getIntent().getExtras();

        // The id key is spelled ASSESSMENT_id, so the caller must use that exact case; a missing
        // INSTANT_REPORT reads as false.
        this.assessmentTitle = bundle.getString("ASSESSMENT_TITLE");
        this.assessmentId = bundle.getString("ASSESSMENT_id");
        this.instantReport = bundle.getBoolean("INSTANT_REPORT");
        this.postSubmitMessage = bundle.getString("POST_SUBMIT_MESSAGE");

        // Started with plain execute(), so it runs on AsyncTask's serial executor; the task is not
        // kept in a field.
        LoadReportsTask task = new LoadReportsTask();
        task.execute(this.assessmentId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadReportsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Becomes "true" as soon as the status is 200, even if neither report key is present,
            // in which case the pager gets an empty list.
            String data = "false";
            Map params = new HashMap();
            // The assessment id is sent both in the path and as the assessmentId query parameter.
            params.put("assessmentId", strings[0]);

            try {
                HttpResponse response = ApiClient.get("v1/assessments/" + strings[0] + "/users", params);

                if (response.getStatusCode() == 200) {
                    data = "true";

                    // The auth check runs only on a 200 reply and compares the trimmed body; the
                    // trimmed text is returned so the equals check in onPostExecute matches it.
                    if (response.getBody().trim().equals("Auth token do not match")) {
                        return response.getBody().trim();
                    } else {
                        JSONObject reportJson = new JSONObject(response.getBody());

                        // Both entries carry the whole response body and differ only by title;
                        // live is added before practice, so it comes first in reports.
                        if (reportJson.has("liveReport")) {
                            AssessmentReportEntity entity = new AssessmentReportEntity();
                            entity.setReportData(response.getBody());
                            entity.setReportTitle(AssessmentAnalyticsActivity.this.appLevel.getLocalizedString(R.string.live_test_report, "live_test_report"));
                            entity.setInstantReport(instantReport);
                            entity.setPostSubmitMessage(postSubmitMessage);
                            AssessmentAnalyticsActivity.this.reports.add(entity);
                        }

                        if (reportJson.has("practiceReport")) {
                            AssessmentReportEntity entity = new AssessmentReportEntity();
                            entity.setReportData(response.getBody());
                            entity.setReportTitle(AssessmentAnalyticsActivity.this.appLevel.getLocalizedString(R.string.practice_test_report, "practice_test_report"));
                            entity.setInstantReport(instantReport);
                            entity.setPostSubmitMessage(postSubmitMessage);
                            AssessmentAnalyticsActivity.this.reports.add(entity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = "false";
            }

            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            AssessmentAnalyticsActivity.this.reportProgressBar.setVisibility(View.GONE);

            // On auth failure the message is shown, but the screen stays open with no pages.
            if (data.equals("Auth token do not match")) {
                this.cancel(true);
                Utility.showSecondLoginMessage(AssessmentAnalyticsActivity.this);
            } else if (data.equals("true")) {
                populateReports();
            } else {
                Toast.makeText(AssessmentAnalyticsActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            AssessmentAnalyticsActivity.this.reportProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
