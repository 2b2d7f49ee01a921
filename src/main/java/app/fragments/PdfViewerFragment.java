/*
 * Loads one PDF page as bytes in the background and shows it in a PDFView inside a
 * PdfReaderActivity. onCreateView reads the page id and book id from the arguments and starts
 * PdfLoadTask on the thread pool. The task gets the bytes from the reader activity for non-free
 * books or from the free-book endpoint otherwise, and onPostExecute renders them or shows an error
 * toast. onDestroyView cancels the task so it stops working on a view that is gone.
 */
package app.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.PdfReaderActivity;

import java.io.IOException;
import java.util.HashMap;

import app.network.ApiClient;

public class PdfViewerFragment extends Fragment {

    private PdfReaderActivity activity;
    private PDFView pdfView;
    private LinearLayout progressLayout;
    private PdfLoadTask loadTask;
    private String bookId = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host; the stored reference later
        // forwards page taps and shows toasts.
        this.activity = (PdfReaderActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pdf_viewer_fragment, container, false);

        pdfView = rootView.findViewById(R.id.pdfView);
        progressLayout = rootView.findViewById(R.id.progress_bar_layout);

        String pageId = "";
        int position = -1;

        Bundle extras = getArguments();
        if (extras != null) {
            pageId = extras.getString("PAGE_ID");
            bookId = extras.getString("BOOK_ID_EXIST");
            position = extras.getInt("POSITION");
        }
        loadTask = new PdfLoadTask(position);
        // executeOnExecutor runs this page's load in parallel with other tasks instead of queuing
        // it on AsyncTask's default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageId);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the destroyed
            // view's pdfView and progress layout are not touched; passing true also interrupts the
            // background thread.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class PdfLoadTask extends AsyncTask<String, Void, byte[]> {

        int position = -1;

        public PdfLoadTask(int position) {
            this.position = position;
        }

        @Override
        protected byte[] doInBackground(String... args) {

            // isFreeBook is a static flag on the activity, so it applies to every page fragment at
            // once.
            if (!PdfReaderActivity.isFreeBook) {
                return PdfReaderActivity.getPageBytes(args[0]);
            } else {
                byte[] pdfData = null;
                HashMap<String, String> headers = new HashMap<String, String>();
                try {
                    // The path is "free/pdf/books/" + bookId + "/" + page id, sent with an empty
                    // header map; any exception leaves pdfData null, which onPostExecute reports
                    // with a toast.
                    pdfData = ApiClient.fetchBytes("free/pdf/books/" + bookId +
                            "/" + args[0], headers);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return pdfData;
            }
        }

        @Override
        protected void onPostExecute(byte[] pdfData) {
            super.onPostExecute(pdfData);

            if (pdfData != null) {
                try {
                    // Vertical scrolling with no page snapping or flinging, opening at the first
                    // page of the loaded bytes.
                    pdfView.fromBytes(pdfData)
                            .enableDoubletap(false)
                            .swipeHorizontal(false)
                            .enableAntialiasing(true)
                            .pageSnap(false)
                            .autoSpacing(true)
                            .pageFling(false)
                            .defaultPage(0)
                            .enableAntialiasing(true)
                            .onTap(new OnTapListener() {
                                // Let the reader activity handle taps on the page
                                @Override
                                public boolean onTap(MotionEvent e) {
                                    activity.onPageTapped();
                                    return false;
                                }
                            })
                    .load();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // Runs after both the success and failure branches, so the progress overlay is hidden
            // whenever onPostExecute runs.
            progressLayout.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

    }
}
