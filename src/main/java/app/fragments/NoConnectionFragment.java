/*
 * Shows a retry screen titled from the "TAB_TITLE" argument. Its retry button recreates the host
 * activity.
 */
package app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.galridex.kautilya.reader.R;

public class NoConnectionFragment extends Fragment
        {
String tabTitle;
 private Activity activity;

@Override
public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
        tabTitle = arguments.getString("TAB_TITLE");
        }
        getActivity().setTitle(tabTitle);
        // findViewById runs on the host activity, so the id is searched across the whole window,
        // not just this fragment's view.
        Button retryButton = (Button)getActivity().findViewById(R.id.retry_button);
        retryButton.setOnClickListener(view -> onRetryClicked(view));


        }

private void onRetryClicked(View v) {
        // the host does its work again (the launcher fetches the organisation's settings anew)
        activity.recreate();
}

@Override
public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        }


@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the activity field is cleared in
        // onDestroyView and set again by onAttach.
        setRetainInstance(true);
        }

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_connection_fragment, container, false);
        }

@Override
public void onDestroyView() {
        activity = null;
        super.onDestroyView();
        }

}
