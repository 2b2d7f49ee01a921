/*
 * Shows the annotations of one book, fetched from the server, in a list where a row can be opened
 * or deleted. onCreateView builds the views and the adapter. onActivityCreated then reads the book
 * id from the arguments and starts LoadAnnotationsTask unless the list already holds items. That
 * task parses the reply into the shared annotations list and refreshes the adapter and the empty
 * view. A row's delete button runs DeleteAnnotationTask, which removes that row on success and
 * reports its id to the host activity. Tapping a row returns its section and segments as the
 * activity result and closes the activity.
 */
package app.fragments;

import app.util.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.entities.AnnotationEntity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsFragment extends Fragment {

    private Context context;
    private AnnotationAdapter adapter;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private ProgressBar progressBar;
    private String bookId;
    /**
     * Shared by the adapter, which reads it on every call, the load task, which fills it on its
     * background thread, and the delete task, which removes from it by position.
     */
    private ArrayList<AnnotationEntity> annotations = new ArrayList<>();
    /**
     * Kept so that a new load, or onDestroyView, can cancel the running one.
     */
    private LoadAnnotationsTask loadTask;
    private DeleteAnnotationTask deleteTask;

    /**
     * One delete at a time: a tap while the previous delete is still underway is ignored, since
     * that request may already have deleted on the server and its row must still go.
     */
    private void deleteAnnotation(String id, int position) {
        if (deleteTask != null && deleteTask.getStatus() != AsyncTask.Status.FINISHED) return;
        deleteTask = new DeleteAnnotationTask(position);
        // The thread-pool executor lets a delete run alongside a load instead of queueing behind
        // it on AsyncTask's default serial executor.
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    private void loadAnnotations() {
        // A cancelled task never reaches onPostExecute, so only the newest load updates the views.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadAnnotationsTask();
        loadTask.execute();
    }

    /**
     * Runs on the load task's background thread. The list is replaced only when "data" holds
     * items, so an empty array leaves any earlier items in place.
     */
    private void parseAnnotations(String responseString) throws JSONException {
        JSONObject object = new JSONObject(responseString);
        JSONArray array = object.getJSONArray("data");

        if (array != null && array.length() > 0) {
            if (annotations != null && annotations.size() > 0) {
                // The list is cleared in place and a new one is made only when it was null or
                // empty.
                annotations.clear();
            } else {
                annotations = new ArrayList<>();
            }
            // Parses timestamps as UTC, with a literal T, milliseconds and a literal Z. It is
            // built once per parse and shared by every item.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A missing key in any item throws JSONException and ends the loop. Items added before
            // it stay in the list.
            for (int i = 0; i < array.length(); i++) {
                AnnotationEntity annotation = new AnnotationEntity();
                JSONObject annotationJson = array.getJSONObject(i);
                // Every item gets the same fixed colour.
                annotation.setColor("fee087");
                // createdDate is an object whose "$date" string Utility.timeAgo turns into the
                // text shown in the row.
                annotation.setCreatedDate(Utility.timeAgo(annotationJson.getJSONObject("createdDate").getString("$date"), formatter));
                annotation.setId(annotationJson.getString("_id"));
                annotation.setSectionId(annotationJson.getString("documentId"));
                // Segments are kept as JSON text and passed on unchanged by openAnnotation.
                annotation.setSegments(annotationJson.getJSONArray("segments").toString());
                annotation.setSelectedText(annotationJson.getString("selected-text"));

                // An item that has "post-text" counts as a note. bind then shows the note icon and
                // that text. Without it the item is a highlight showing its selected text.
                if (annotationJson.has("post-text")) {
                    annotation.setIsNote(true);
                    annotation.setPostText(annotationJson.getString("post-text"));
                } else {
                    annotation.setIsNote(false);
                }
                annotations.add(annotation);
            }
        }
    }

    /**
     * Called after a load that gives "true" or "no_data" and after each successful delete.
     */
    public void updateEmptyView() {
        noDataView.setVisibility(annotations != null && annotations.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            bookId = bundle.getString("BOOK_ID_EXIST");
        }

        // If the list survived while the view was rebuilt, no reload is done and the spinner is
        // only hidden.
        if (annotations.size() == 0) {
            loadAnnotations();
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the layout manager, the toasts and the network check done on the background
        // thread.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotations_fragment, container, false);
        noDataView = (TextView) view.findViewById(R.id.no_data_message);
        recyclerView = (RecyclerView) view.findViewById(R.id.annotations_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.annotation_progress_bar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AnnotationAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling means a late load or delete result never reaches onPostExecute and the views
        // of a destroyed layout.
        if (loadTask != null) loadTask.cancel(true);
        if (deleteTask != null) deleteTask.cancel(true);
        super.onDestroyView();
    }

    public void openAnnotation(AnnotationEntity annotation) {
        Intent intent = new Intent();
        intent.putExtra("GO_TO_PAGE", annotation.getSectionId());
        if (annotation.getSegments() != null && !annotation.getSegments().isEmpty()) {
            intent.putExtra("SEGMENTS", annotation.getSegments());
        }
        // RESULT_FIRST_USER carries the section id in GO_TO_PAGE, and SEGMENTS only when it is
        // non-empty.
        getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
        // Finishing hands the result just set back to the activity that started this one.
        getActivity().finish();
    }

    /**
     * Reads the outer list directly and holds no copy of it. Whatever changes the list must call
     * notifyDataSetChanged.
     */
    private class AnnotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return annotations.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnnotationEntity annotation = annotations.get(position);
            AnnotationViewHolder annotationViewHolder = (AnnotationViewHolder) holder;
            // The cast holds because onCreateViewHolder creates only AnnotationViewHolder.
            annotationViewHolder.bind(annotation, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View currentItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.annotation_item_view, parent, false);
            return new AnnotationViewHolder(currentItemView);
        }
    }

    private class AnnotationViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;
        private TextView date;
        private Button deleteButton;

        public AnnotationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.annotation_icon);
            text = (TextView) itemView.findViewById(R.id.annotation_text);
            date = (TextView) itemView.findViewById(R.id.annotation_date);
            deleteButton = (Button) itemView.findViewById(R.id.annotation_delete_btn);
        }

        /**
         * Listeners are replaced on every bind, so a recycled holder acts on the entity it now
         * shows. position is the index at bind time.
         */
        public void bind(AnnotationEntity entity, int position) {
            if (entity.isNote()) {
                icon.setImageResource(R.drawable.ic_note_blue);
                text.setText(entity.getPostText());
            } else {
                icon.setImageResource(R.drawable.ic_highlight_active);
                text.setText(entity.getSelectedText());
            }

            date.setText(entity.getCreatedDate());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the id for the request and the bind-time index for removing the row
                    // afterwards.
                    deleteAnnotation(entity.getId(), position);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAnnotation(entity);
                }
            });
        }
    }

    /**
     * position is fixed when the task is made. annotationId is set in doInBackground so that
     * onPostExecute can report it.
     */
    private class DeleteAnnotationTask extends AsyncTask<String, Void, String> {

        String annotationId;
        int position;

        public DeleteAnnotationTask(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {
            // If the post throws, this placeholder stays and its status code decides the result.
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            Map<String, String> parameters = new HashMap<>();
            annotationId = params[0];
            try {
                // POSTs to activities/{id}/delete with an empty parameter map.
                httpResponse = ApiClient.post("activities/" + params[0] + "/delete", parameters);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only status 200 counts as success. It is returned as the string "true" or "false".
            return httpResponse.getStatusCode() == 200 ? "true" : "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The spinner is hidden in both branches.
            progressBar.setVisibility(View.GONE);

            if (result.equalsIgnoreCase("true")) {
                // Removes by index. notifyDataSetChanged then rebinds every row, so the remaining
                // holders pick up their new positions for later deletes.
                annotations.remove(position);
                updateEmptyView();
                adapter.notifyDataSetChanged();

                ((AnnotationsActivity2) getActivity()).appendDeletedAnnotation(annotationId);
                Toast.makeText(context, "Annotation removed.", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns one of "true", "no_data", "false", "no_internet" or the auth-mismatch text, and
     * onPostExecute branches on it.
     */
    private class LoadAnnotationsTask extends AsyncTask<Void, Void, String> {

        String result = "";

        @Override
        protected String doInBackground(Void... voids) {
            if (Utility.isNetworkConnected(context)) {

                HttpResponse getResponse = new HttpResponse("", Utility.retryCount);
                Map<String, String> parameters = new HashMap<>();
                // Only the first 200 annotations are requested. There is no paging.
                parameters.put("limit", "200");
                parameters.put("skip", "0");

                try {
                    getResponse = ApiClient.get("activities/books/" + bookId, parameters);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // Every branch of the checks below assigns result again. After an exception,
                    // the outcome therefore comes from the placeholder response.
                    result = "false";
                } catch (IOException e) {
                    e.printStackTrace();
                    result = "false";
                }

                // The body is matched before the status code, so this reply wins whatever its
                // status.
                if (getResponse.getBody().equals("Auth token do not match")) {
                    result = "Auth token do not match";
                } else if (getResponse.getStatusCode() == 200) {
                    try {
                        // A parse error is only logged. The result then depends on what the list
                        // holds, which can be items from an earlier load or items added before the
                        // error.
                        parseAnnotations(getResponse.getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (annotations.size() > 0) {
                        result = "true";
                    } else {
                        result = "no_data";
                    }
                } else {
                    result = "false";
                }
            } else {
                result = "no_internet";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            // An auth mismatch shows the re-login message and closes the activity instead of
            // updating the list.
            if (result.equals("Auth token do not match")) {
                cancel(true);
                Utility.showSecondLoginMessage(context);
                getActivity().finish();
            } else {
                // "true" refreshes the rows. "no_data" goes straight to updateEmptyView. Any other
                // result shows a toast and returns without touching the empty view.
                if (result.equals("true")) {
                    adapter.notifyDataSetChanged();
                } else if (!result.equals("no_data")) {
                    // "no_internet" gets its own message. "false" gets the generic one.
                    Toast.makeText(context, result.equals("no_internet") ? getString(R.string.nointernet) : getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                updateEmptyView();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
