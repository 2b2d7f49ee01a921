/*
 * Base for the effect-picker fragments: each one shows a vertical grid list whose column count
 * follows the display shape. Every lifecycle callback logs the subclass's onGetName value.
 * Subclasses hook in through onInitData, which runs right after creation, and onReleaseData, which
 * runs just before destruction. On resume the fragment registers itself with the VideoEffectsMgr
 * singleton and redraws its list, so the manager can later ask a resumed fragment to refresh. The
 * preview view comes from the host activity when that activity is a VideoEffectsActivity.
 */
package us.zoom.feature.videoeffects;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import us.zoom.core.helper.ZMLog;
import us.zoom.feature.video.views.ZmPreviewVideoView;
import us.zoom.proguard.StringBuilderJoiner;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.BaseFragment;
import us.zoom.videomeetings.R;

public abstract class BaseVideoEffectsFragment extends BaseFragment {

    private static final String TAG = "ZmVideoEffectsFragment";

    /**
     * Grid column counts chosen in onViewCreated: 3 when the display is at least as tall as it is
     * wide, 4 when it is wider.
     */
    protected static final int SPAN_COUNT_PORTRAIT = 3;
    protected static final int SPAN_COUNT_LANDSCAPE = 4;

    /**
     * Set in onCreateView; before that both are null, which refreshAdapter and onViewCreated check
     * for.
     */
    protected View rootView;
    protected RecyclerView recyclerView;

    /**
     * Returns null when the fragment is detached, because getActivity is then null and fails the
     * instanceof check, or when the host is any other activity, so callers must handle null.
     */
    @Nullable
    protected ZmPreviewVideoView getPreviewVideoView() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof VideoEffectsActivity)) {
            return null;
        }

        return ((VideoEffectsActivity) activity).getPreviewVideoView();
    }

    /**
     * Call this method to refresh data and view.
     */
    protected void refreshAdapter() {
        // Does nothing until a view exists and an adapter has been set, so it can be called at any
        // lifecycle point; it redraws the whole list, not single items.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Subclasses should override this method to init their own data set
    protected void onInitData() {
    }

    // Subclasses should override this method to release their own data set
    protected void onReleaseData() {
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onActivityCreated"));
        super.onActivityCreated(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        // onGetName is already called here, before onCreate and onInitData, so subclasses must
        // return their name without relying on state built in onInitData.
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onAttach"));
        super.onAttach(context);
    }

    // To implement your Fragment, you need to override and use this method: "onGetName"
    // To extent your Fragment, you need to override and use this method: "onInitData" and "onReleaseData"

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onCreate"));
        super.onCreate(savedInstanceState);
        // Data is set up after the base state exists and before onCreateView, so it is ready when
        // the list is built.
        onInitData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onCreateView"));

        // The layout must contain a view with id recyclerView, or recyclerView stays null and the
        // grid setup in onViewCreated is skipped.
        int layoutId = R.layout.fragment_video_effects;
        rootView = inflater.inflate(layoutId, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @CallSuper
    @Override
    public void onDestroy() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onDestroy"));
        // Released before super.onDestroy, the reverse of onCreate, where data is set up after
        // super.
        onReleaseData();
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onDestroyView"));
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDetach() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onDetach"));
        super.onDetach();
    }

    protected abstract String onGetName();

    @CallSuper
    @Override
    public void onPause() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onPause"));

        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onResume"));

        super.onResume();

        // Used for interaction between activity and fragment
        VideoEffectsMgr.getInstance().setFragment(this);

        // Registration comes first, so a later VideoEffectsMgr.setInterceptVB can reach this
        // fragment; the redraw then shows anything that changed while the fragment was not
        // resumed.
        refreshAdapter();
    }

    @CallSuper
    @Override
    public void onStart() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onStart"));

        super.onStart();
    }

    @CallSuper
    @Override
    public void onStop() {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onStop"));

        super.onStop();
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ZMLog.i(TAG, StringBuilderJoiner.join(new StringBuilder(), onGetName(), ": onViewCreated"));

        super.onViewCreated(view, savedInstanceState);

        if (recyclerView != null) {
            // A null size falls through to the portrait count. Example: 2400 by 1080 gives 4
            // columns, and 1080 by 2400 gives 3.
            Point screenSize = ClickUtils.getDisplaySize(view.getContext());
            int spanCount;
            if (screenSize != null && screenSize.x > screenSize.y) {
                spanCount = SPAN_COUNT_LANDSCAPE;
            } else {
                spanCount = SPAN_COUNT_PORTRAIT;
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

}
