/*
 * Hosts the library's tab pages in a ViewPager tied to the activity's tab bar, and takes the
 * pages, starting page and title from the fragment arguments. When the activity is created, it
 * restores three static download flags and asks for storage permission if it is missing. When the
 * network is up, it also uploads read analytics stored offline. The flags are static, so all
 * instances share them. They are saved with the instance state, and two of them are reset when the
 * view is destroyed.
 */
package app.fragments;

import app.adapters.LibraryTabsAdapter;

import app.util.Utility;
import app.util.SessionManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galridex.kautilya.reader.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.home.HomeTab;

public class LibraryFragment extends Fragment {

    private Activity activity;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Public and static, so their values are shared by all instances and outlive any one of them;
     * they pass through the instance-state bundle.
     */
    public static boolean downloadingFlag;
    public static boolean downloadBookFlag;
    public static boolean allBookFlag;
    private String tabTitle;
    private String subTabTitle;

    public LibraryFragment() {
        // Defaults used when no arguments are given; arguments replace both in onActivityCreated.
        this.tabTitle = HomeTab.LIBRARY.name();
        this.subTabTitle = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_fragment, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.organizationLibraryViewPager);
        // The tab bar is in the activity's layout, not this fragment's, so activity must already
        // be set by onAttach, which runs before this method.
        tabLayout = (TabLayout) this.activity.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            downloadingFlag = savedInstanceState.getBoolean("downloading_flag");
            allBookFlag = savedInstanceState.getBoolean("all_book_flag");
            downloadBookFlag = savedInstanceState.getBoolean("download_book_flag");
        }

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The dialog cannot be cancelled by tapping outside it, so the user has to pick Allow or
        // Cancel. Cancel only closes the dialog, and the library still loads.
        if (activity != null && !Utility.hasPermissions(getActivity(), permissions)) {
            final String[] finalPermissions2 = permissions;
            final LibraryFragment libraryFragment = this;
            new AlertDialog.Builder(activity)
                    .setMessage("You don't have storage permission. Please allow these permissions to view book images, download eBooks and have a seamless experience.")
                    .setCancelable(false)
                    .setPositiveButton("Allow", (dialog, which) -> libraryFragment.requestStoragePermission(finalPermissions2, dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog,which))
                    .show();
        }

        String query = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
            subTabTitle = bundle.getString("SUB_TAB_TITLE");
            query = bundle.getString("SEARCH_QUERY");
        }
        activity.setTitle(tabTitle);

        LibraryTabsAdapter adapter = new LibraryTabsAdapter(getChildFragmentManager(), tabTitle, query);
        viewPager.setAdapter(adapter);

        // The "My eBooks" set keeps three off-screen pages alive and any other set keeps two. It
        // opens on the third page (index 2) for the All eBooks sub-tab or when a search query is
        // present.
        if (tabTitle.equals("My eBooks")) {
            viewPager.setOffscreenPageLimit(3);
            if (subTabTitle.equals("All eBooks") || query.length() > 0) {
                viewPager.setCurrentItem(2);
            }
        } else {
            viewPager.setOffscreenPageLimit(2);
        }

        // The tabs are linked after the adapter is set, so their titles come from that adapter.
        tabLayout.setupWithViewPager(viewPager);

        if (Utility.isNetworkConnected(activity)) {
            String data = SessionManager.getInstance(activity).getReadAnalyticsJson();
            // An empty string means nothing is stored offline, and no request is made.
            if (!data.isEmpty()) {
                syncOfflineSession(data);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // downloadingFlag keeps its value; only these two flags are reset when the view goes away.
        downloadBookFlag = false;
        allBookFlag = false;
    }

    private void requestStoragePermission(String[] permissions, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Request code 1. The activity is passed in, so the result goes to the activity's
        // permission callback and not to this fragment.
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // Uploads read sessions stored offline and clears them once the server accepts them
    private void syncOfflineSession(final String data) {
        // execute uses AsyncTask's default serial executor. If the post throws or returns a status
        // other than 200, the stored data is kept for a later attempt.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                HttpResponse response;
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("data", data);
                try {
                    response = ApiClient.post("users/readSession/offline/sync", paramsMap);
                    if (response != null) {
                        if (response.getStatusCode() == 200) {
                            SessionManager.getInstance(activity).clearReadAnalytics();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match those read back in onActivityCreated.
        outState.putBoolean("downloading_flag", downloadingFlag);
        outState.putBoolean("all_book_flag", allBookFlag);
        outState.putBoolean("download_book_flag", downloadBookFlag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
}
