// Stand-in for the meeting module's fragment host (not available): an activity that shows one
// fragment, named by class, with the arguments it was started with.
package com.belrozo.videobox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import us.zoom.uicommon.activity.ZMActivity;

public class SimpleActivity extends ZMActivity {
    public static final String EXTRA_FRAGMENT = "fragmentClass";
    public static final String EXTRA_ARGS = "fragmentArgs";

    /** What a hosted fragment tells its host about back presses, search and the keyboard. */
    public interface FragmentCallback {
        boolean isCustomBackEnabled();
        boolean isBackPressHandled();
        boolean onSearchRequested();
        void onKeyboardOpen();
        void onKeyboardClosed();
    }

    public static Intent intent(Context context, String fragmentClass, Bundle args) {
        return new Intent(context, SimpleActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass).putExtra(EXTRA_ARGS, args);
    }

    public static void show(ZMActivity activity, String fragmentClass, Bundle args, int requestCode, boolean animated) {
        activity.startActivityForResult(intent(activity, fragmentClass, args), requestCode == 0 ? -1 : requestCode);
    }

    public static void show(ZMActivity activity, String fragmentClass, Bundle args, int requestCode, boolean animated, boolean fullScreen) {
        show(activity, fragmentClass, args, requestCode, animated);
    }

    public static void show(Fragment fragment, String fragmentClass, Bundle args, int requestCode, boolean animated) {
        fragment.startActivityForResult(intent(fragment.requireContext(), fragmentClass, args), requestCode == 0 ? -1 : requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.content + 1);
        setContentView(container);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (savedInstanceState == null && name != null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, name).commitNow();
        }
    }
}
