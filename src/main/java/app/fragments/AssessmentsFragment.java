/*
 * Shows a package's assessments in a grid and loads them from the server in the background. The
 * package id is read from a static field of StorePackageDetailActivity when the fragment is
 * constructed. The loaded items go into a static list that the adapter displays and that outlives
 * any one fragment instance. onActivityCreated starts a load only while that list is empty, and
 * onDestroyView empties it and cancels the load, so the next view fetches the items again.
 */
package app.fragments;

import app.adapters.AssessmentGridAdapter;

import app.util.Utility;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.AssessmentEntity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

/*
    This fragment shows the list of assessments of a package.
 */

public class AssessmentsFragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares one list. The adapter is handed this same
     * list, which is filled only on the main thread in onPostExecute.
     */
    public static ArrayList<AssessmentEntity> assessments = new ArrayList<>();
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Activity activity;
    private AssessmentGridAdapter adapter;
    private LoadAssessmentsTask loadTask;
    /**
     * Read once, when the field initializer runs at construction, so a later change to the static
     * field is not seen by this instance.
     */
    String packageId = StorePackageDetailActivity.packageId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bookstore_books_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.bs_books_gridview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.bookstore_progress_bar);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.assessment_catagory_columns)));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new AssessmentGridAdapter(activity, assessments);
        recyclerView.setAdapter(adapter);

        // A non-empty list means items are already on hand, so only the spinner is hidden and no
        // request is made.
        if(assessments.size() == 0) {
            loadTask = new LoadAssessmentsTask();
            loadTask.execute(packageId);
        }
        else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        // Clearing the shared list here makes the next onActivityCreated reload it. Cancelling the
        // task means AsyncTask calls onCancelled instead of onPostExecute, so the released views
        // are never touched.
        assessments.clear();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroyView();
    }

    private class LoadAssessmentsTask extends AsyncTask<String, Void, String> {
        /**
         * Filled off the main thread and copied into the shared list only in onPostExecute, so the
         * list the adapter holds is never changed from the background.
         */
        private final ArrayList<AssessmentEntity> loaded = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            HttpResponse response = new HttpResponse("", Utility.retryCount);
            Map<String, String> data = new HashMap<> ();
            try {
                // The id goes straight into the path, and the empty map sends no query parameters.
                // If the call throws, the placeholder response built above is checked instead.
                response = ApiClient.get("packages/" + params[0] + "/assessments", data);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // Any status other than 200 adds nothing, so the grid stays blank and only the spinner
            // is hidden.
            if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject dataObj = new JSONObject(response.getBody());
                    JSONArray assessmentsArray = dataObj.getJSONArray("data");

                    for(int i = 0; i < assessmentsArray.length(); i++){
                        JSONObject assessmentData = assessmentsArray.getJSONObject(i);
                        AssessmentEntity assessment = new AssessmentEntity();
                        // Only galridex:title is required. A record without it aborts the loop, and
                        // earlier records stay in the list.
                        JSONObject temp = assessmentData.getJSONObject("galridex:resource");
                        // Id, author and thumbnail are always blank, and discount and price are
                        // always "0". Only publisher, title and question count come from the
                        // response, and a missing publisher or count is read as empty text.
                        String id = "";
                        assessment.setAssessmentId(id);
                        String author = "";
                        assessment.setAuthor(author);
                        String publisher = temp.optString("galridex:publisher", "");
                        assessment.setPublisher(publisher);
                        String title = temp.getString("galridex:title");
                        assessment.setTitle(title);
                        String thumbnailUrl = "";
                        assessment.setThumbnailUrl(thumbnailUrl);
                        String questionCount = temp.optString("galridex:totalQuestions", "");
                        assessment.setTotalQuestionCount(questionCount);

                        String discount = "0";
                        String mrp = "0";
                        assessment.setDiscount(discount);
                        assessment.setMrp(mrp);

                        loaded.add(assessment);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // Runs on the main thread after doInBackground. For example, three parsed records grow
            // the shared list from 0 to 3 and setAssessments refreshes the grid, while zero
            // records only hide the spinner.
            assessments.addAll(loaded);
            progressBar.setVisibility(View.GONE);
            if(assessments != null && assessments.size() > 0){
                adapter.setAssessments(assessments);
            }
        }
    }

}
