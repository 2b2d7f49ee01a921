/*
 * Shows one of three assessment lists in a grid, chosen by the "TAB_TITLE" argument: recent
 * results, upcoming assessments, or subject categories. onActivityCreated builds the adapter for
 * that tab and, if its list is still empty, starts the matching background task. The task fetches
 * an authenticated endpoint and parses the JSON into its own private list. Back on the main
 * thread, it copies that list into the fragment's field and switches the progress bar, empty-state
 * icon and message. A category click opens that subject's chapters, and an upcoming item click
 * starts that assessment.
 */
package app.fragments;

import app.adapters.AssessmentCategoryAdapter;
import app.adapters.AssessmentRecentAdapter;
import app.adapters.UpcomingAdapter;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.AssessmentStartTask;
import app.util.SessionManager;
import app.util.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentChaptersActivity;
import com.galridex.reader.entities.AssessmentCategoryEntity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.entities.AssessmentRecentEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentListFragment extends Fragment implements AssessmentCategoryAdapter.OnCategoryClickListener, UpcomingAdapter.UpcomingListener{
    /**
     * Compared exactly in onActivityCreated and onResume. Only "Recent", "Upcoming" and "All
     * Assessments" start a load; any other value leaves the grid without an adapter and the
     * empty-state views hidden.
     */
    public String tabTitle = "";
    /**
     * Set in onAttach only when the context is an Activity. Used as the Context for adapters,
     * network checks and toasts, and finished on an auth mismatch.
     */
    private Activity activity;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageView;
    private ImageView iconView;
    /**
     * These lists are fields, so they outlive a rebuilt view. A tab whose list already holds
     * entries is not fetched again.
     */
    private ArrayList<AssessmentEntity> upcomingList = new ArrayList<>();
    private ArrayList<AssessmentCategoryEntity> subjectList = new ArrayList<>();
    private ArrayList<AssessmentRecentEntity> recentList = new ArrayList<>();
    private UpcomingAdapter upcomingAdapter;
    /**
     * One task per tab. A running task is cancelled before a new one replaces it, and all three
     * are cancelled in onDestroyView.
     */
    private RecentLoadTask recentTask;
    private SubjectLoadTask subjectTask;
    private UpcomingLoadTask upcomingTask;
    private AssessmentCategoryAdapter subjectAdapter;
    private AssessmentRecentAdapter recentAdapter;
    private ApplicationLevel applicationLevel;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            tabTitle = arguments.getString("TAB_TITLE");
        }
        applicationLevel = ApplicationLevel.getInstance();

        // For example, with "Upcoming" and an empty upcomingList, the grid gets a new
        // UpcomingAdapter, any earlier upcomingTask is cancelled, and a fresh task starts. With a
        // filled list, only the adapter is rebuilt.
        switch (tabTitle) {
            case "Recent":
                recentAdapter = new AssessmentRecentAdapter(activity, recentList);
                recyclerView.setAdapter(recentAdapter);
                /*
                Http task for fetching recent assessments
                */
                if (recentList.size() == 0) {
                    if (recentTask != null)
                        recentTask.cancel(true);
                    // An AsyncTask instance can run only once, so every load needs a new object.
                    recentTask = new RecentLoadTask();
                    // execute() queues the task on AsyncTask's default serial executor.
                    recentTask.execute();
                }
                break;

            case "Upcoming":
                upcomingAdapter = new UpcomingAdapter(activity, upcomingList, this);
                recyclerView.setAdapter(upcomingAdapter);
                if (upcomingList.size() == 0) {
                    if (upcomingTask != null)
                        upcomingTask.cancel(true);
                    upcomingTask = new UpcomingLoadTask();
                    upcomingTask.execute();
                }
                break;

            case "All Assessments":
                subjectAdapter = new AssessmentCategoryAdapter(getActivity(), subjectList, this);
                recyclerView.setAdapter(subjectAdapter);
                if (subjectList.size() == 0) {
                    if (subjectTask != null)
                        subjectTask.cancel(true);
                    subjectTask = new SubjectLoadTask();
                    subjectTask.execute();
                }
                break;
        }
        // Runs for every tab, whether or not a load was started.
        Utility.checkEmailVerification(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With a non-Activity context, the field keeps its earlier value.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.library_assessment_category_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.org_assessments_category_gridview);
        progressBar = (ProgressBar) view.findViewById(R.id.assessment_progress_bar);
        messageView = (TextView) view.findViewById(R.id.library_no_assessment_message);
        iconView = (ImageView) view.findViewById(R.id.empty_list_icon);
        // The column count comes from an integer resource, so it can differ by configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));
        // The empty-state views start hidden; onResume or a task's onPostExecute shows them.
        iconView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no task
        // touches views after they are torn down.
        if (subjectTask != null) {
            subjectTask.cancel(true);
        }
        if (upcomingTask != null) {
            upcomingTask.cancel(true);
        }
        if (recentTask != null) {
            recentTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows or hides the empty-state views from the current list size only; the icon image and
        // message text keep whatever was last set. On the first resume a load may still be running
        // with an empty list, so the views show until onPostExecute hides them.
        switch (tabTitle) {
            case "Recent":
                if (recentList.size() <= 0) {
                    iconView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                }
                break;
            case "Upcoming":
                if (upcomingList.size() <= 0) {
                    iconView.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.VISIBLE);
                }
                else {
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                }
                break;
            case "All Assessments":
                if (subjectList.size() <= 0){
                    {
                        iconView.setVisibility(View.VISIBLE);
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void startAssessment(AssessmentEntity assessment) {
        // Runs on the thread-pool executor rather than the serial one used by the list loads.
        AssessmentStartTask startTask = new AssessmentStartTask(getActivity(),assessment.getTitle(), assessment.getAssessmentId(), false,"");
        startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCategoryClick(AssessmentCategoryEntity category) {
        Intent intent = new Intent(activity, AssessmentChaptersActivity.class);
        // Passes only the subject name, under the key "SUBJECT_NAME".
        intent.putExtra("SUBJECT_NAME", category.getSubjectName());
        startActivity(intent);
    }

    /**
     * Loads the first page of upcoming assessments. doInBackground returns "true", "false",
     * "no_internet" or the trimmed auth-mismatch text, and onPostExecute branches on that string.
     */
    private class UpcomingLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null unless the body parsed as an object with a "data" array. While null,
         * onPostExecute leaves upcomingList unchanged.
         */
        private ArrayList<AssessmentEntity> loadedList;

        @Override
        protected String doInBackground(Void... aVoid) {
            if (Utility.isNetworkConnected(activity)) {
                String url = "users/assessments/upcoming";
                // Set before the request so that, if the call throws, the status check below reads
                // this object instead of a null reference.
                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> params = new HashMap<>();
                // One request with skip 0 and limit 100, so at most 100 upcoming entries are shown
                // and no further pages are fetched.
                params.put("limit", "100");
                params.put("skip", "0");
                try {
                    response = ApiClient.getAuthenticated(url, params, true);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Any status other than 200 ends as "false", which onPostExecute reports with a
                // toast.
                if (response.getStatusCode() == 200) {
                    String responseString = response.getBody();
                    // The server can send this plain-text body with status 200. It is not JSON, so
                    // it is checked before parsing and returned trimmed for onPostExecute to
                    // match.
                    if (responseString.trim().equals("Auth token do not match")){
                        return responseString.trim();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is started only after the body has parsed as an object with a
                        // "data" array. A JSONException inside the loop keeps the entries added so
                        // far and returns "false". onPostExecute copies it into upcomingList.
                        loadedList = new ArrayList<>();
                        AssessmentEntity assessment;
                        // Formats in the device's default locale and time zone. It is created on
                        // each run and used only on this background thread.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            jsonObject = jsonObject.getJSONObject("galridex:resource");
                            assessment = new AssessmentEntity();
                            // "_id" is read from the outer array entry, because jsonObject now
                            // points at the nested resource object.
                            assessment.setAssessmentId(jsonArray.getJSONObject(i).getString("_id"));
                            assessment.setTitle(jsonObject.getString("galridex:title"));
                            assessment.setSubject(jsonObject.getString("galridex:subject-category"));
                            // The raw value gets a unit suffix, so "30" becomes "30 minutes".
                            assessment.setTotalTime(jsonObject.getString("galridex:totaltime") + " minutes");
                            // Taken as epoch milliseconds. The start must be strictly later than
                            // now to show as a date; a start equal to or before the current time
                            // shows "Take Test".
                            long timeLong = jsonObject.getLong("galridex:startTime");
                            if (timeLong > System.currentTimeMillis())
                                assessment.setStartTime(sdf.format(new Date(timeLong)));
                            else
                                assessment.setStartTime("Take Test");
                            loadedList.add(assessment);
                        }
                        // Returned even when "data" is empty; onPostExecute then shows the
                        // no-upcoming message.
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else
                    return "false";
            } else
                return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, and the progress bar is hidden for every result.
            progressBar.setVisibility(View.GONE);
            if (loadedList != null) {
                // The contents are replaced in place rather than the field being reassigned, so
                // the list object passed to the adapter stays the same one.
                upcomingList.clear();
                upcomingList.addAll(loadedList);
            }
            // On an auth mismatch, the second-login message is shown and the host activity is
            // closed.
            if (result.equals("Auth token do not match")){
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                activity.finish();
            }
            else if (result.equals("no_internet")) {
                // The icon image and message text are set here because onResume only toggles
                // visibility.
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                messageView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                messageView.setText(applicationLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"));
            } else if (result.equals("true") && upcomingList != null) {
                // With a non-empty list, it is handed to the adapter and the empty-state views are
                // hidden.
                if (upcomingList.size() > 0) {
                    upcomingAdapter.setUpcomingList(upcomingList);
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                } else {
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    messageView.setText(getString(R.string.no_upcoming_assessments));
                    messageView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached for "false": a non-200 status, a failed request, or a parse error.
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the spinner shows for the whole
            // request.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as UpcomingLoadTask, but each "data" entry is a flat object with no nested
     * resource.
     */
    private class RecentLoadTask extends AsyncTask<Void, Void, String> {
        private ArrayList<AssessmentRecentEntity> loadedList;

        @Override
        protected String doInBackground(Void... aVoid) {
            if (Utility.isNetworkConnected(activity)) {
                String url = "assessments/users/recent";

                HttpResponse response = new HttpResponse("", Utility.retryCount);
                Map<String, String> params = new HashMap<>();
                params.put("skip", "0");
                // Only the 10 most recent entries the endpoint returns for skip 0 are requested.
                params.put("limit", "10");
                try {
                    response = ApiClient.getAuthenticated(url, params, true);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    String responseString = response.getBody();
                    if (responseString.trim().equals("Auth token do not match")){
                        return responseString.trim();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is started only once "data" is found. A JSONException mid-loop
                        // keeps a partial list and returns "false". onPostExecute copies it into
                        // recentList.
                        loadedList = new ArrayList<>();
                        AssessmentRecentEntity assessment;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            assessment = new AssessmentRecentEntity();
                            assessment.setId(jsonObject.getString("_id"));
                            assessment.setAssessmentId(jsonObject.getString("assessmentId"));
                            assessment.setAssessmentTitle(jsonObject.getString("assessmentTitle"));
                            // Question and mark totals are read as ints and the obtained marks as
                            // a double, so a score such as 7.5 is kept.
                            assessment.setTotalQuestions(jsonObject.getInt("totalQuestions"));
                            assessment.setAssessmentTotalMarks(jsonObject.getInt("assessmentTotalMarks"));
                            assessment.setMarksObtained(jsonObject.getDouble("marksObtained"));
                            assessment.setAssessmentType(jsonObject.getString("assessmentType"));
                            loadedList.add(assessment);
                        }
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else
                    return "false";
            } else
                return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (loadedList != null) {
                recentList.clear();
                recentList.addAll(loadedList);
            }
            if (result.equals("Auth token do not match")){
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                activity.finish();
            }
            else if (result.equals("no_internet")) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                iconView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(applicationLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"));
            } else if (result.equals("true") && recentList != null) {
                if (recentList.size() > 0) {
                    recentAdapter.setRecentList(recentList);
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                } else {
                    // The recent tab uses its own empty-state icon and the generic no-data text.
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_recent_large));
                    messageView.setText(getString(R.string.no_data_message));
                    messageView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads subject categories. Unlike the other two tasks, the body is a top-level JSON array,
     * not an object with "data".
     */
    private class SubjectLoadTask extends AsyncTask<Void, Void, String> {
        private ArrayList<AssessmentCategoryEntity> loadedList;

        @Override
        protected String doInBackground(Void... aVoid) {
            if (Utility.isNetworkConnected(activity)) {
                String url = "v1/users/assessments/subjects";

                HttpResponse response = new HttpResponse("", Utility.retryCount);
                // Sent without query parameters, so there is no paging.
                HashMap<String, String> params = new HashMap<>();
                try {
                    response = ApiClient.getAuthenticated(url, params, true);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    String responseString = response.getBody();
                    if (responseString.trim().equals("Auth token do not match")){
                        return responseString.trim();
                    }
                    try {
                        // A body that is not a JSON array throws here, so loadedList stays null
                        // and the result is "false".
                        JSONArray jsonArray = new JSONArray(responseString);
                        loadedList = new ArrayList<>();
                        int chaptercount;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objects = jsonArray.getJSONObject(i);
                            AssessmentCategoryEntity category = new AssessmentCategoryEntity();
                            // The subject name sits inside an "_id" object, not at the top level
                            // of the entry.
                            category.setSubjectName(objects.getJSONObject("_id").getString("subject"));
                            category.setAssessmentCount(objects.getString("assessment-count"));
                            category.setGoalsCount(objects.getString("total-goals"));
                            // An integer percentage kept as a String. With 2 of 3 goals completed,
                            // 2 * 100 / 3 gives 66, because integer division truncates. With 0
                            // total goals the result is 0, which avoids dividing by zero.
                            category.setCompletedCount((objects.getInt("total-goals") == 0 ? 0 : objects.getInt("goals-completed") * 100 / objects.getInt("total-goals"))+"");
                            JSONArray chapternames = objects.getJSONArray("chapter-names");
                            if (chapternames.length() > 0) {
                                chaptercount = 0;
                                // nested arrays count each of their entries as a chapter
                                for (int j = 0; j < chapternames.length(); j++) {
                                    // For example, ["A", ["B", "C"]] gives 1 + 2 = 3 chapters.
                                    if (chapternames.get(j) instanceof JSONArray) {
                                        chaptercount += chapternames.getJSONArray(j).length();
                                    } else {
                                        chaptercount += 1;
                                    }
                                }
                            } else {
                                // An empty "chapter-names" array gives a count of "0".
                                chaptercount = 0;
                            }
                            category.setChapterCount(chaptercount+"");
                            loadedList.add(category);
                        }
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else
                    return "false";
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (loadedList != null) {
                subjectList.clear();
                subjectList.addAll(loadedList);
            }
            if (result.equals("Auth token do not match")){
                cancel(true);
                Utility.showSecondLoginMessage(activity);
                activity.finish();
            }
            else if (result.equals("no_internet")) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_connection_large));
                iconView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(applicationLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"));
            } else if (result.equals("true") && subjectList != null) {
                if (subjectList.size() > 0) {
                    subjectAdapter.setCategories(subjectList);
                    iconView.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                } else {
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                    // A publisher store gets the plain no-assessment text. Otherwise the no-book
                    // text is shown as HTML, and LinkMovementMethod makes its links clickable.
                    if(SessionManager.getInstance(activity).isPublisherStore())
                        messageView.setText(getResources().getString(R.string.no_assessment_message));
                    else {
                        messageView.setText(Html.fromHtml(getResources().getString(R.string.no_book_message)));
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    messageView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                }
            } else {
                // Shown when fetching or parsing the subjects fails.
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
