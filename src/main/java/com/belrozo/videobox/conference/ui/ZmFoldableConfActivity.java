/*
 * Runs the in-meeting screen for foldable windows. It drives a root constraint layout, a main
 * content area, a main control area and a foldable container from the conference view model's live
 * data. onCreate builds the views first, then initData registers the view model as a lifecycle
 * observer and wires observers. These observers turn session-ready, view-mode, UI-status, error
 * and user-command events into calls to switchViewTo, updateUIStatus and the dialog helpers.
 * Window layout info is tracked between onStart and onStop, delivered on the main thread, passed
 * to the foldable container and reduced to a half-opened flag on the status model. The view model
 * and the layouts are shared state that stays null when setup fails, so most paths check them and
 * report an error instead of acting.
 */
package com.belrozo.videobox.conference.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ZmPollingActivity;
import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confapp.gr.CmmGREventSink;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMRequestPermissionWrapper;
import com.belrozo.videobox.conference.model.data.ZmConfViewMode;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.conference.ui.view.ZmBaseMainControlLayout;
import com.belrozo.videobox.conference.ui.view.ZmMainContentLayout;
import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;
import com.belrozo.videobox.conference.viewmodel.livedata.LeaveLiveDataType;
import com.belrozo.videobox.conference.viewmodel.livedata.ZmConfLiveDataType;
import com.belrozo.videobox.util.NotificationMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.MeetingUtils;
import us.zoom.proguard.ConfUIStatus;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.CallConnectingModel;
import us.zoom.proguard.ConfPaddings;
import us.zoom.proguard.StatusBarUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.LogTextUtils;
import us.zoom.proguard.ConfActivityRegistry;
import us.zoom.proguard.GRStateManager;
import us.zoom.proguard.ConfRotationModel;
import us.zoom.proguard.ConfStatePanelHelper;
import us.zoom.proguard.ConfUIUtils;
import us.zoom.proguard.WaitingLeaveGRDialog;
import us.zoom.proguard.MoveGrResultInfo;
import us.zoom.proguard.ConfRootLayoutHelper;
import us.zoom.proguard.ConfViewStateModel;
import us.zoom.proguard.StringBuilderUtils;
import us.zoom.proguard.LeaveConfModel;
import us.zoom.proguard.LeaveMeetingDialog;
import us.zoom.proguard.PermissionUtils;
import us.zoom.proguard.ConfViewModelProvider;
import us.zoom.proguard.GdprDialogHelper;
import us.zoom.proguard.UserUIEvent;
import us.zoom.proguard.PanelInflateUtils;
import us.zoom.proguard.ConfActivityHelper;
import us.zoom.proguard.IWaitingLeaveGRDialog;
import us.zoom.proguard.ConfUserCmdEvent;
import us.zoom.proguard.ConfTabletHelper;
import us.zoom.proguard.OrientationPolicy;
import us.zoom.proguard.ConfCallErrorHandler;
import us.zoom.proguard.ZmThreadUtils;
import us.zoom.proguard.ConfLiveData;
import us.zoom.proguard.IntStringBuilderUtils;
import us.zoom.proguard.ConfPendingTaskManager;
import us.zoom.proguard.ConfStatusModel;
import us.zoom.proguard.FoldableUtils;
import us.zoom.proguard.ConfStateDialog;
import us.zoom.proguard.DeviceUtils;
import us.zoom.proguard.SystemBarUtils;
import us.zoom.proguard.ConfUIPreloadUtils;
import us.zoom.proguard.ConfActivityContract;
import us.zoom.proguard.ConfIntentModel;
import us.zoom.proguard.ZmLogUtils;
import us.zoom.proguard.ConfLiveDataHelper;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.uicommon.widget.view.ZmFoldableLayout;
import us.zoom.videomeetings.R;

/**
 * Conference activity used on foldable devices.
 */
public class ZmFoldableConfActivity extends ZmBaseConfActivity implements ConfActivityContract {

    private static final String LOG_TAG = "ZmFoldableConfActivity";

    /**
     * Set when refreshWaitingLeaveGrDialog shows the dialog or initView finds an existing one by
     * tag. Cleared when the waiting state ends, so a non-null value stops a second copy from being
     * shown.
     */
    @Nullable
    private WaitingLeaveGRDialog waitingLeaveGrDialog;

    /**
     * Created in onCreate only when the conference UI check passes. While it is null, onStart and
     * onStop skip adding and removing the window layout listener.
     */
    private WindowInfoTrackerCallbackAdapter windowInfoTrackerAdapter;
    /**
     * Taken from ConfViewModelProvider in initData and null when the provider has none. Methods
     * that read it either test it and report an error, or require it with a null check that
     * throws.
     */
    ZmBaseConfViewModel confMainViewModel;

    /**
     * This and the next three layout fields are found by id in initView. They stay null when
     * onCreate skipped setup, which is why callers test them before use.
     */
    @Nullable
    private ConstraintLayout rootLayout;

    @Nullable
    private ZmBaseMainControlLayout mainControlLayout;

    @Nullable
    private ZmMainContentLayout mainContentLayout;

    @Nullable
    private ZmFoldableLayout foldableLayout;

    ConfStatePanelHelper confStatePanelHelper = new ConfStatePanelHelper();

    ConfRootLayoutHelper rootLayoutHelper = new ConfRootLayoutHelper();

    /**
     * initLiveData passes every observer registration through this helper, and onDestroy calls
     * release on it.
     */
    ConfLiveDataHelper liveDataHelper = new ConfLiveDataHelper();

    /**
     * Attached in initData after registration and detached in onDestroy.
     */
    private ConfActivityHelper activityHelper = new ConfActivityHelper();

    /**
     * Main-looper handler shared by mainExecutor and the delayed runnable in
     * onBeforeConfUIRecreate. onDestroy removes everything posted to it, so queued work of both
     * kinds is dropped.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Executor handed to the window layout adapter so that layout info callbacks arrive on the
     * main thread.
     */
    private final Executor mainExecutor = new MainThreadExecutor();

    private final Consumer<WindowLayoutInfo> windowLayoutInfoConsumer = new WindowLayoutInfoListener();

    /**
     * Executor that never runs a task inline. Each task is posted to the shared main-looper
     * handler, so it runs later on the main thread and can be dropped by onDestroy.
     */
    class MainThreadExecutor implements Executor {
        MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable runnable) {
            ZmFoldableConfActivity.this.handler.post(runnable);
        }
    }

    /**
     * Consumer of window layout changes, registered in onStart and removed in onStop.
     */
    class WindowLayoutInfoListener implements Consumer<WindowLayoutInfo> {
        WindowLayoutInfoListener() {
        }

        @Override
        public void accept(WindowLayoutInfo windowLayoutInfo) {
            // A null update is ignored, so neither the foldable container nor the fold flag
            // changes.
            if (windowLayoutInfo != null) {
                ZMLog.d(ZmFoldableConfActivity.LOG_TAG, "accept() called with: windowLayoutInfo = [" + windowLayoutInfo + "]");
                // Because mainExecutor already delivers on the main thread, runOnUiThread runs
                // this body at once rather than posting it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ZmFoldableConfActivity.this.foldableLayout != null) {
                            ZmFoldableConfActivity.this.foldableLayout.onWindowLayoutInfoChanged(windowLayoutInfo);
                        }
                        // The fold flag is recomputed from the same info after the container has
                        // been updated, keeping both in step.
                        ZmFoldableConfActivity.this.updateFoldState(windowLayoutInfo);
                    }
                });
            }
        }
    }

    /**
     * Handles the result of moving into or out of backstage. A null result is reported and
     * ignored. A successful result marks the backstage switch in the provider. Any non-null
     * result, failed or not, ends the join-or-leave state on the GR event sink.
     */
    class JoinLeaveBackstageObserver implements Observer<MoveGrResultInfo> {
        JoinLeaveBackstageObserver() {
        }

        @Override
        public void onChanged(MoveGrResultInfo resultInfo) {
            if (resultInfo == null) {
                ZmLogUtils.reportError("JOIN_OR_LEAVE_BACKSTAGE");
                return;
            }
            String LOG_TAG = ZmFoldableConfActivity.LOG_TAG;
            ZMLog.d(LOG_TAG, "ON_JOIN_LEAVE_BACKSTAGE_RESULT ZmMoveGrResultInfo =%s", resultInfo.toString());
            if (resultInfo.isSuccess()) {
                ConfViewModelProvider.getInstance().setBackstageSwitched(true);
            }
            CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().onConfUIReceiveJoinOrLeaveEnd(ZmFoldableConfActivity.this);
        }
    }

    /**
     * Pushes the session branding result into the fragments. The Boolean is unboxed, so a null
     * value throws.
     */
    class SessionBrandingObserver implements Observer<Boolean> {
        SessionBrandingObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ConfUIUtils.updateSessionBranding(ZmFoldableConfActivity.this.getSupportFragmentManager(), value.booleanValue());
        }
    }

    /**
     * Closes the sub-activity that was started for request code 1001, whatever the posted value
     * is.
     */
    class ReturnToConfMainObserver implements Observer<Boolean> {
        ReturnToConfMainObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ZmFoldableConfActivity.this.finishActivity(1001);
        }
    }

    /**
     * Sub-activities are finished on every change. Silent mode is entered only when the value is
     * true, and a null value throws when unboxed.
     */
    class EnterSilentModeObserver implements Observer<Boolean> {
        EnterSilentModeObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ZmFoldableConfActivity.this.finishSubActivities();
            if (value.booleanValue()) {
                ConfUIUtils.onEnterSilentMode(ZmFoldableConfActivity.this);
            }
        }
    }

    /**
     * A null error code is only reported. Otherwise the code is unboxed to a long and handed to
     * ConfCallErrorHandler with this activity.
     */
    class ConfCallErrorObserver implements Observer<Long> {
        ConfCallErrorObserver() {
        }

        @Override
        public void onChanged(Long error) {
            if (error == null) {
                ZmLogUtils.reportError("mConfCallErrorObserver");
            } else {
                ConfCallErrorHandler.handleError(ZmFoldableConfActivity.this, error.longValue());
            }
        }
    }

    /**
     * Must run after initView, because initLiveData ends with updateUIStatus, which reads the
     * layouts. When no view model exists, nothing is registered and no observer is wired.
     */
    private void initData() {
        ZmBaseConfViewModel viewModel = ConfViewModelProvider.getInstance().getMainViewModel(this);
        this.confMainViewModel = viewModel;
        if (viewModel == null) {
            ZmLogUtils.reportError("initData mConfMainViewModel is null");
            return;
        }
        // Lets the view model follow this activity's lifecycle. The observer is removed again in
        // onDestroy.
        getLifecycle().addObserver(this.confMainViewModel);
        ConfActivityRegistry.register(this);
        this.activityHelper.attach(this);
        initLiveData();
        // The runnable is handed to ConfUIUtils.runAfterInit. It refreshes the UI keeping the
        // toolbar state, marks the preloaded UI as shown, and runs a pending task if one is
        // queued.
        ConfUIUtils.runAfterInit(this, new Runnable() {
            @Override
            public void run() {
                ZmFoldableConfActivity.this.updateUIStatus(true);
                ConfUIPreloadUtils.onConfUIShown();
                // A negative index means no task is pending, so runPendingTask is called only for
                // an index of 0 or more.
                if (ConfPendingTaskManager.getInstance().getPendingTaskIndex() >= 0) {
                    ConfPendingTaskManager.getInstance().runPendingTask();
                }
                // Passing 0 for both animations removes the transition when meetings are set to
                // open without one.
                if (MeetingUtils.isNoTransitionAnimation()) {
                    ZmFoldableConfActivity.this.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Constant true, so every orientation check that includes it depends only on its other
     * conditions.
     */
    private boolean isSensorOrientationEnabled() {
        return true;
    }

    /**
     * Forwards a permission request posted by the view model to the base requestPermission. It
     * passes the wrapper's permission and request code with a 500 ms argument. A null wrapper is
     * reported and skipped.
     */
    class PipPermissionRequestObserver implements Observer<ZMRequestPermissionWrapper> {
        PipPermissionRequestObserver() {
        }

        @Override
        public void onChanged(ZMRequestPermissionWrapper zMRequestPermissionWrapper) {
            if (zMRequestPermissionWrapper == null) {
                ZmLogUtils.reportError("mPipPermisstionRequestObserver");
                return;
            }
            String LOG_TAG = ZmFoldableConfActivity.LOG_TAG;
            ZMLog.d(LOG_TAG, "mPipPermisstionRequestObserver", zMRequestPermissionWrapper.toString());
            ZmFoldableConfActivity.this.requestPermission(zMRequestPermissionWrapper.getPermission(), zMRequestPermissionWrapper.getRequestCode(), 500L);
        }
    }

    /**
     * Refreshes the whole UI status. It does nothing without a view model, and a null flag is
     * reported instead of being unboxed.
     */
    class UpdateUIStatusObserver implements Observer<Boolean> {
        UpdateUIStatusObserver() {
        }

        @Override
        public void onChanged(Boolean keepToolbarStatus) {
            if (ZmFoldableConfActivity.this.confMainViewModel == null) {
                return;
            }
            if (keepToolbarStatus == null) {
                ZmLogUtils.reportError("UPDATE_UI_STATUS");
                return;
            }
            ZmFoldableConfActivity.this.updateUIStatus(keepToolbarStatus.booleanValue());
        }
    }

    /**
     * Passes the conference-ready event to ConfStatusModel. It does nothing without a view model,
     * and a missing status model is reported.
     */
    class ConfReadyObserver implements Observer<Boolean> {
        ConfReadyObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ZmBaseConfViewModel viewModel = ZmFoldableConfActivity.this.confMainViewModel;
            if (viewModel == null) {
                return;
            }
            ConfStatusModel statusModel = (ConfStatusModel) viewModel.getConfModel(ConfStatusModel.class.getName());
            if (statusModel == null) {
                ZmLogUtils.reportError("CONF_READY");
            } else {
                statusModel.onConfReady();
            }
        }
    }

    /**
     * Any change, whatever its value, re-reads the GR state and shows or hides the waiting-leave
     * dialog to match.
     */
    class WaitingLeaveGrObserver implements Observer<Boolean> {
        WaitingLeaveGrObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ZMLog.d(ZmFoldableConfActivity.LOG_TAG, "onChanged: ON_WAITING_LEAVE_GR_CHANGED");
            ZmFoldableConfActivity.this.refreshWaitingLeaveGrDialog();
        }
    }

    /**
     * Delegates to onConfSessionReady, which picks the first view mode once the session is ready.
     */
    class ConfSessionReadyObserver implements Observer<Boolean> {
        ConfSessionReadyObserver() {
        }

        @Override
        public void onChanged(Boolean value) {
            ZmFoldableConfActivity.this.onConfSessionReady();
        }
    }

    /**
     * Applies a batch of UI changes. It switches view mode when one is given, then hides the
     * connecting indicator when asked.
     */
    class UserUIEventsObserver implements Observer<UserUIEvent> {
        UserUIEventsObserver() {
        }

        @Override
        public void onChanged(UserUIEvent userUIEvent) {
            // A null event throws here, so neither step below runs.
            Objects.requireNonNull(userUIEvent, "ON_USER_UI_EVENTS");
            ZmConfViewMode zmConfViewMode = userUIEvent.getViewMode();
            if (zmConfViewMode != null) {
                ZmFoldableConfActivity.this.switchViewTo(zmConfViewMode);
            }
            // The connecting indicator can only be hidden when the control layout exists.
            // Otherwise the request is reported.
            if (userUIEvent.isHideConnecting()) {
                if (ZmFoldableConfActivity.this.mainControlLayout != null) {
                    ZmFoldableConfActivity.this.mainControlLayout.setConnectingVisible(false);
                } else {
                    ZmLogUtils.reportError("ON_USER_UI_EVENTS");
                }
            }
        }
    }

    /**
     * Feeds a made-up window layout into the same two steps the real window listener runs, so the
     * fold handling can be exercised without a folding device.
     */
    class MockFoldableObserver implements Observer<Boolean> {
        MockFoldableObserver() {
        }

        @Override
        public void onChanged(Boolean mockFoldable) {
            // A null flag throws. A null mock layout from FoldableUtils is skipped without
            // touching the container or the fold flag.
            Objects.requireNonNull(mockFoldable, "MOCK_FODLABLE");
            WindowLayoutInfo windowLayoutInfo = FoldableUtils.createMockWindowLayoutInfo(VideoBoxApplication.getNonNullInstance(), mockFoldable);
            if (windowLayoutInfo != null) {
                ZMLog.d(ZmFoldableConfActivity.LOG_TAG, StringBuilderUtils.create("onChanged: MOCK_FODLABLE windowLayoutInfo: ").append(windowLayoutInfo.toString()).toString());
                if (ZmFoldableConfActivity.this.foldableLayout != null) {
                    ZmFoldableConfActivity.this.foldableLayout.onWindowLayoutInfoChanged(windowLayoutInfo);
                }
                ZmFoldableConfActivity.this.updateFoldState(windowLayoutInfo);
            }
        }
    }

    /**
     * Runs on the host-change command. With sign interpretation on, it removes talk permission
     * from the affected user when that user is a sign language interpreter who is not host or
     * co-host, has not been allowed to talk, and the conference has sign interpretation. It then
     * closes a polling screen in front if MeetingUtils says the event calls for it.
     */
    class HostChangedObserver implements Observer<ConfUserCmdEvent> {
        HostChangedObserver() {
        }

        @Override
        public void onChanged(ConfUserCmdEvent cmdEvent) {
            ZMLog.d(ZmFoldableConfActivity.LOG_TAG, "onChanged: CMD_HOST_CHANGED");
            if (cmdEvent == null) {
                ZmLogUtils.reportError("mConfCallErrorObserver");
                return;
            }
            if (MeetingUtils.isSignInterpretationEnabled()) {
                CmmUser user = ConfController.getInstance().getUserList(cmdEvent.getConfInstType()).getUserById(cmdEvent.getUserId());
                // user is null when the id is not in the list for the event's conference instance,
                // and then talk permission is left unchanged.
                if (user != null && !user.isHostCoHost() && user.isSignLanguageInterpreter() && !user.isSignLanguageInterpreterAllowedToTalk()
                        && PermissionUtils.hasSignInterpretation(ConfController.getInstance().getConfStatusObj().getSignInterpretationObj())) {
                    PermissionUtils.updateSignInterpreterTalk(false, cmdEvent.getUserId());
                }
            }
            // Only the front activity is checked, so a polling screen lower in the stack stays
            // open.
            Activity topActivity = ZMActivity.getFrontActivity();
            if (MeetingUtils.shouldClosePollingActivity(cmdEvent) && (topActivity instanceof ZmPollingActivity)) {
                topActivity.finish();
            }
        }
    }

    /**
     * Same steps as HostChangedObserver. initLiveData attaches it to user command 50 instead of 1.
     */
    class AssignCohostObserver implements Observer<ConfUserCmdEvent> {
        AssignCohostObserver() {
        }

        @Override
        public void onChanged(ConfUserCmdEvent cmdEvent) {
            ZMLog.d(ZmFoldableConfActivity.LOG_TAG, "onChanged: CMD_USER_ASSIGNCOHOST");
            if (cmdEvent == null) {
                ZmLogUtils.reportError("mConfCallErrorObserver");
                return;
            }
            if (MeetingUtils.isSignInterpretationEnabled()) {
                CmmUser user = ConfController.getInstance().getUserList(cmdEvent.getConfInstType()).getUserById(cmdEvent.getUserId());
                if (user != null && !user.isHostCoHost() && user.isSignLanguageInterpreter() && !user.isSignLanguageInterpreterAllowedToTalk()
                        && PermissionUtils.hasSignInterpretation(ConfController.getInstance().getConfStatusObj().getSignInterpretationObj())) {
                    PermissionUtils.updateSignInterpreterTalk(false, cmdEvent.getUserId());
                }
            }
            Activity topActivity = ZMActivity.getFrontActivity();
            if (MeetingUtils.shouldClosePollingActivity(cmdEvent) && (topActivity instanceof ZmPollingActivity)) {
                topActivity.finish();
            }
        }
    }

    /**
     * Only the first display feature is examined. An empty list, a first feature that is not a
     * FoldingFeature, or a state other than FoldingFeature.State.HALF_OPENED all give false, and the result
     * is always written, so a flag set earlier is cleared.
     */
    private void updateFoldState(WindowLayoutInfo windowLayoutInfo) {
        List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
        boolean isFolding = false;
        if (!displayFeatures.isEmpty()) {
            DisplayFeature displayFeature = displayFeatures.get(0);
            boolean isFoldingFeature = displayFeature instanceof FoldingFeature;
            if (isFoldingFeature && ((FoldingFeature) displayFeature).getState() == FoldingFeature.State.HALF_OPENED) {
                isFolding = true;
            }
        }
        ConfStatusModel statusModel = (ConfStatusModel) ConfViewModelProvider.getInstance().getConfModel(this, ConfStatusModel.class.getName());
        if (statusModel != null) {
            statusModel.setFolding(isFolding);
        }
    }

    /**
     * Shows the panels for one view mode, then records that mode in ConfViewStateModel. Both
     * layouts are required, and a NullPointerException is thrown if either is missing. A mode with
     * no branch here still gets the dialog dismissal and the recorded mode.
     */
    private void switchViewTo(ZmConfViewMode zmConfViewMode) {
        // Read only for the log line. The CONF_VIEW branch queries the connection state again
        // itself.
        boolean iSConfConnected = ConfController.getInstance().getConfStatusObj().isConfConnected();
        ZMLog.d(LOG_TAG, "switchViewTo mode=%s isConnected=%b", zmConfViewMode.name(), Boolean.valueOf(iSConfConnected));
        ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
        if (zmMainContentLayout == null) {
            throw new NullPointerException("switchViewTo");
        } else if (this.mainControlLayout != null) {
            // While the meeting is being verified, the content is hidden and only the preparing
            // panel shows.
            if (zmConfViewMode == ZmConfViewMode.VERIFYING_MEETING_VIEW) {
                zmMainContentLayout.setContentVisible(false);
                showConfViewState(false, R.layout.zm_conf_state_preparing_panel);
            } else if (zmConfViewMode == ZmConfViewMode.WAITING_JOIN_VIEW) {
                this.mainControlLayout.setConnectingVisible(false);
                this.mainContentLayout.setContentVisible(false);
                if (ConfUIUtils.isNewJoinFlowEnabled()) {
                    int layout;
                    if (DeviceUtils.isLargeScreen()) {
                        layout = R.layout.zm_new_joinflow_jbh_wr_state_panel_tablet;
                    } else {
                        layout = R.layout.zm_new_joinflow_jbh_wr_state_panel;
                    }
                    showConfViewState(false, layout, true);
                } else {
                    showConfViewState(false, R.layout.zm_conf_state_waiting_host_join);
                }
                if (isSensorOrientationEnabled()) {
                    // isSensorOrientationEnabled always returns true, so only the other conditions
                    // decide.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            } else if (zmConfViewMode == ZmConfViewMode.CALL_CONNECTING_VIEW) {
                this.mainControlLayout.setConnectingVisible(false);
                // Narrow screens, below 500dp wide, are forced to portrait while the call
                // connects.
                if (ClickUtils.getScreenWidthDp(this) < 500.0f && isSensorOrientationEnabled()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The defaults apply when there is no view model: content hidden and connecting
                // panel shown.
                ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
                boolean showContentView = false;
                boolean showConnectingPanel = true;
                if (zmBaseConfViewModel != null) {
                    CallConnectingModel callConnectingModel = (CallConnectingModel) zmBaseConfViewModel.getConfModel(CallConnectingModel.class.getName());
                    if (callConnectingModel == null) {
                        ZmLogUtils.reportError("CALL_CONNECTING_VIEW");
                        // A missing CallConnectingModel returns here, before the dialog dismissal
                        // and before the mode is recorded.
                        return;
                    } else {
                        showContentView = callConnectingModel.isShowContentView();
                        showConnectingPanel = callConnectingModel.isShowConnectingPanel();
                    }
                }
                // Content visibility comes from the model, and the same flag decides whether the
                // connecting panel keeps the content layout visible.
                this.mainContentLayout.setContentVisible(showContentView);
                if (showConnectingPanel) {
                    showConfViewState(showContentView, R.layout.zm_conf_state_call_connecting);
                }
            } else if (zmConfViewMode == ZmConfViewMode.PRESENT_ROOM_LAYER) {
                showConfViewState(false, R.layout.zm_conf_state_present_room);
            } else if (zmConfViewMode == ZmConfViewMode.SILENT_VIEW) {
                if (isSensorOrientationEnabled()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                this.mainContentLayout.setContentVisible(false);
                if (ConfUIUtils.isNewJoinFlowEnabled()) {
                    int layout;
                    if (DeviceUtils.isLargeScreen()) {
                        layout = R.layout.zm_new_joinflow_jbh_wr_state_panel_tablet;
                    } else {
                        layout = R.layout.zm_new_joinflow_jbh_wr_state_panel;
                    }
                    showConfViewState(false, layout, false);
                } else {
                    showConfViewState(false, R.layout.zm_conf_state_silent_panel);
                }
            } else if (zmConfViewMode == ZmConfViewMode.CONF_VIEW) {
                ZMLog.d(LOG_TAG, "switchViewTo mConfView");
                if (!ConfController.getInstance().getConfStatusObj().isConfConnected()) {
                    this.mainControlLayout.setConnectingVisible(true);
                } else {
                    this.mainControlLayout.setConnectingVisible(false);
                }
                // Passes true so the content layout becomes visible, with -1 given as the state
                // layout.
                showConfViewState(true, -1);
                this.mainContentLayout.setContentVisible(true);
                // The sensor orientation is requested only when the orientation policy allows
                // rotation. Otherwise the last request stays in force.
                if (isSensorOrientationEnabled() && OrientationPolicy.isRotationAllowed()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                // The window background behind the conference view is set to black.
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            }
            // Every mode other than CONF_VIEW closes the conference state dialog, but only while
            // the activity is active.
            if (zmConfViewMode != ZmConfViewMode.CONF_VIEW && isActive()) {
                ConfStateDialog.dismiss(getSupportFragmentManager());
            }
            ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
            if (zmBaseConfViewModel == null) {
                ZmLogUtils.reportError("switchViewTo");
                return;
            }
            // The recorded mode is what other code reads back from ConfViewStateModel. A missing
            // model is reported instead.
            ConfViewStateModel viewStateModel = (ConfViewStateModel) zmBaseConfViewModel.getConfModel(ConfViewStateModel.class.getName());
            if (viewStateModel != null) {
                viewStateModel.setViewMode(zmConfViewMode);
                return;
            }
            ZmLogUtils.reportError("switchViewTo");
        } else {
            throw new NullPointerException("switchViewTo");
        }
    }

    /**
     * Sets the content layout's own visibility from showContentView, then lets
     * confStatePanelHelper put stateLayout into the root layout. Each step is skipped when its
     * layout is null.
     */
    private void showConfViewState(boolean showContentView, int stateLayout) {
        ZMLog.d(LOG_TAG, "showConfViewState isShowContentView=%b, stateLayout=%d", Boolean.valueOf(showContentView), Integer.valueOf(stateLayout));
        ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
        if (zmMainContentLayout != null) {
            // This sets the view's own visibility, separate from setContentVisible.
            int visibility = View.GONE;
            if (showContentView) {
                visibility = View.VISIBLE;
            }
            zmMainContentLayout.setVisibility(visibility);
        }
        ConstraintLayout constraintLayout = this.rootLayout;
        if (constraintLayout != null) {
            this.confStatePanelHelper.showStatePanel(this, constraintLayout, stateLayout);
        }
    }

    /**
     * Same visibility step as the two-argument form. The panel goes through
     * showJoinFlowStatePanel, which also receives isJbh: true from the waiting branch and false
     * from the silent branch.
     */
    private void showConfViewState(boolean showContentView, int stateLayout, boolean isJbh) {
        ZMLog.d(LOG_TAG, "showConfViewState isShowContentView=%b, stateLayout=%d,isJBH=%b", Boolean.valueOf(showContentView), Integer.valueOf(stateLayout), Boolean.valueOf(isJbh));
        ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
        if (zmMainContentLayout != null) {
            int visibility = View.GONE;
            if (showContentView) {
                visibility = View.VISIBLE;
            }
            zmMainContentLayout.setVisibility(visibility);
        }
        ConstraintLayout constraintLayout = this.rootLayout;
        if (constraintLayout != null) {
            this.confStatePanelHelper.showJoinFlowStatePanel(this, constraintLayout, stateLayout, isJbh);
        }
    }

    /**
     * Rebuilds the visible state from ConfViewStateModel's UI status. It covers the connecting
     * indicator, the rejoin panel, the root layout split, the UI elements and finally the control
     * layout. It requires a view model and throws without one.
     */
    private void updateUIStatus(boolean keepToolbarStatus) {
        // The conference notification is refreshed before anything else, even when a missing
        // status model makes the method return early.
        NotificationMgr.updateConfNotification();
        ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
        if (zmBaseConfViewModel == null) {
            throw new NullPointerException(LogTextUtils.concat("ZmFoldableConfActivity updateUIStatus keepToolbarStatus=%", keepToolbarStatus));
        }
        ConfViewStateModel viewStateModel = (ConfViewStateModel) zmBaseConfViewModel.getConfModel(ConfViewStateModel.class.getName());
        if (viewStateModel == null) {
            ZmLogUtils.reportError("updateUIStatus");
            return;
        }
        // The status object is read once and used for every step below, so all parts reflect the
        // same snapshot.
        ConfUIStatus status = viewStateModel.getUIStatus();
        boolean connectingVisible = false;
        if (this.mainControlLayout != null) {
            ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
            if (status.isConnectingVisible()) {
                connectingVisible = true;
            }
            zmBaseMainControlLayout.setConnectingVisible(connectingVisible);
        } else {
            ZmLogUtils.reportError("updateUIStatus");
        }
        // The rejoin panel is inflated into rootLayout by id when it should show and removed by
        // the same id when it should not, so repeated calls toggle one panel.
        if (status.isRejoinPanelVisible()) {
            ViewGroup rejoinPanel = PanelInflateUtils.inflatePanel(this, this.rootLayout, R.id.dynamicRejoinPanel, R.layout.zm_dynamic_rejoin_panel);
            if (rejoinPanel != null) {
                updateRejoinPanel(rejoinPanel, status.getRejoinTitleRes(), status.getRejoinMessageRes());
            }
        } else {
            PanelInflateUtils.removePanel(this.rootLayout, R.id.dynamicRejoinPanel);
        }
        // Without layout info, the root layout keeps its previous start and end sizes.
        ConfUIStatus.LayoutInfo layoutInfo = status.getLayoutInfo();
        if (layoutInfo != null) {
            this.rootLayoutHelper.updateLayout(layoutInfo.getStartSize(), layoutInfo.getEndSize());
        }
        applyUIElements(status.getUIElements());
        // The control layout is updated last, after the shared layout and elements, and is passed
        // the keepToolbarStatus flag.
        if (this.mainControlLayout != null) {
            this.mainControlLayout.updateUIStatus(this, status, keepToolbarStatus);
        }
    }

    /**
     * Sets the rejoin title and message from string resources, and requires rootLayout to be
     * non-null. If the preparing panel is present, its top bar is made invisible.
     */
    private void updateRejoinPanel(View view, int titleId, int msgId) {
        ((TextView) view.findViewById(R.id.txtRejoinMsgTitle)).setText(titleId);
        ((TextView) view.findViewById(R.id.txtRejoinMsgMessage)).setText(msgId);
        ViewGroup viewGroup = this.rootLayout;
        Objects.requireNonNull(viewGroup, "updateRejoinPanel");
        View preparePanel = viewGroup.findViewById(R.id.confStatePreparePanel);
        if (preparePanel != null) {
            View topbar = preparePanel.findViewById(R.id.topbar);
            if (topbar != null) {
                // Invisible, so the top bar keeps its space but is not drawn under the rejoin
                // panel.
                topbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hands a "confintent" extra to ConfIntentModel. A null intent, a missing extra or an extra of
     * another type is ignored. A missing view model or model is only reported.
     */
    private void doIntent(Intent intent) {
        ZMLog.d(LOG_TAG, "doIntent");
        if (intent != null) {
            Parcelable parcelableExtra = intent.getParcelableExtra("confintent");
            if (parcelableExtra instanceof ZMConfIntentWrapper) {
                ZMConfIntentWrapper zMConfIntentWrapper = (ZMConfIntentWrapper) parcelableExtra;
                ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
                if (zmBaseConfViewModel == null) {
                    ZmLogUtils.reportError("doIntent");
                    return;
                }
                ConfIntentModel intentModel = (ConfIntentModel) zmBaseConfViewModel.getConfModel(ConfIntentModel.class.getName());
                if (intentModel != null) {
                    zMConfIntentWrapper.doIntent(intentModel);
                } else {
                    ZmLogUtils.reportError("doIntent");
                }
            }
        }
    }

    /**
     * Matches the dialog to the GR state. While waiting, the dialog is shown once and kept.
     * Otherwise any held dialog is dismissed and the field is cleared, so a later wait shows a new
     * one.
     */
    private void refreshWaitingLeaveGrDialog() {
        if (GRStateManager.getInstance().isWaitingLeaveGR()) {
            if (this.waitingLeaveGrDialog == null) {
                WaitingLeaveGRDialog dialog = WaitingLeaveGRDialog.newInstance();
                this.waitingLeaveGrDialog = dialog;
                // The tag must match the one initView searches for, so that after recreation the
                // same dialog is found instead of a second being shown.
                dialog.show(getSupportFragmentManager(), "com.belrozo.videobox.conference.ui.dialog.ZmWaitingLeaveGRDialog");
                return;
            }
            return;
        }
        WaitingLeaveGRDialog dialog = this.waitingLeaveGrDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.waitingLeaveGrDialog = null;
    }

    /**
     * Offers each permission result to the control layout first. The content layout gets it only
     * when the control layout is missing or returns false. The loop runs over permissions and
     * reads grantResults at the same index, so both arrays are expected to be the same length.
     */
    private void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!(permissions == null || grantResults == null)) {
            for (int i = 0; i < permissions.length; i++) {
                ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
                if (zmBaseMainControlLayout == null || !zmBaseMainControlLayout.handleRequestPermissionResult(requestCode, permissions[i], grantResults[i])) {
                    ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
                    if (zmMainContentLayout != null) {
                        zmMainContentLayout.handleRequestPermissionResult(requestCode, permissions[i], grantResults[i]);
                    }
                }
            }
        }
    }

    /**
     * Moves the lifecycle to ON_STOP before the UI is recreated. Lifecycle observers, including
     * the view model added in initData, therefore see a stop. A lifecycle that is not a
     * LifecycleRegistry is reported and left alone.
     */
    @Override
    public void onBeforeConfUIRecreate() {
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle instanceof LifecycleRegistry) {
            ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        } else {
            ZmLogUtils.reportException(new ClassCastException("onBeforeConfUIRecreate lifecycle=" + lifecycle));
        }
        // After 3000 ms, a create timeout is reported to the GR event sink. If this activity is
        // still active, the lifecycle is moved back to ON_RESUME. If recreation destroys it first,
        // onDestroy's handler clear drops this runnable.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().onConfUICreateTimeOut();
                if (ZmFoldableConfActivity.this.isActive()) {
                    Lifecycle lifecycle = ZmFoldableConfActivity.this.getLifecycle();
                    if (lifecycle instanceof LifecycleRegistry) {
                        ((LifecycleRegistry) lifecycle).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    }
                }
            }
        }, 3000);
    }

    /**
     * Builds one set of paddings and gives it to ConfViewStateModel, the state panel helper and
     * the control layout. It runs only when translucent status is supported, and then requires a
     * view model.
     */
    private void setPaddingsForTranslucentStatus() {
        if (StatusBarUtils.isTranslucentStatusSupported()) {
            Objects.requireNonNull(this.confMainViewModel, "setPaddingsForTranslucentStatus");
            // The status bar height is added only when the status bar is translucent. Otherwise
            // the top padding gets no extra space.
            int statusBarHeight = 0;
            if (ClickUtils.hasTranslucentStatusBar(this)) {
                statusBarHeight = 0 + SystemBarUtils.getStatusBarHeight(this);
            }
            // Example: at a density of 2, the side padding is 6 px and the bottom padding 10 px.
            // With a 48 px status bar, the top padding is 10 + 48 = 58 px.
            int sidePadding = ClickUtils.dip2px(this, 3.0f);
            int topPadding = ClickUtils.dip2px(this, 5.0f) + statusBarHeight;
            int bottomPadding = ClickUtils.dip2px(this, 5.0f);
            // The side padding is passed as both the first and third argument, so both sides
            // match.
            ConfPaddings paddings = new ConfPaddings(sidePadding, topPadding, sidePadding, bottomPadding);
            ConfViewStateModel viewStateModel = (ConfViewStateModel) this.confMainViewModel.getConfModel(ConfViewStateModel.class.getName());
            if (viewStateModel == null) {
                ZmLogUtils.reportError("setPaddingsForTranslucentStatus");
                return;
            }
            viewStateModel.setPaddings(paddings);
            this.confStatePanelHelper.setPaddings(paddings);
            if (this.mainControlLayout != null) {
                this.mainControlLayout.setPaddings(paddings);
            } else {
                ZmLogUtils.reportError("setPaddingsForTranslucentStatus");
            }
        }
    }

    /**
     * Must run after setContentView. Each findViewById result may be null, and only a missing root
     * layout is reported.
     */
    private void initView() {
        this.rootLayout = (ConstraintLayout) findViewById(R.id.rootLayout);
        this.mainControlLayout = (ZmBaseMainControlLayout) findViewById(R.id.end_layout);
        this.mainContentLayout = (ZmMainContentLayout) findViewById(R.id.start_layout);
        this.foldableLayout = (ZmFoldableLayout) findViewById(R.id.fodable_layout);
        ConstraintLayout constraintLayout = this.rootLayout;
        if (constraintLayout != null) {
            this.rootLayoutHelper.init(constraintLayout);
        } else {
            ZmLogUtils.reportError("initView");
        }
        // A dialog that survived recreation is found by its tag and held again, so
        // refreshWaitingLeaveGrDialog will not show a duplicate.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("com.belrozo.videobox.conference.ui.dialog.ZmWaitingLeaveGRDialog");
        if (fragment instanceof IWaitingLeaveGRDialog) {
            this.waitingLeaveGrDialog = (WaitingLeaveGRDialog) fragment;
        }
    }

    /**
     * Chooses the first view mode once the session is ready. Silent mode wins over
     * present-to-room, and both switch view directly. Only the default CONF_VIEW path hides the
     * connecting indicator, removes the rejoin panel and tells ConfViewStateModel that the session
     * is ready.
     */
    private void onConfSessionReady() {
        boolean isInSilentMode = MeetingUtils.isInSilentMode();
        ZMLog.i(LOG_TAG, " isInSilentMode=%b", Boolean.valueOf(isInSilentMode));
        ZmConfViewMode zmConfViewMode = ZmConfViewMode.CONF_VIEW;
        // The silent-mode state is queried a second time here rather than reusing the logged
        // value.
        if (MeetingUtils.isInSilentMode()) {
            zmConfViewMode = ZmConfViewMode.SILENT_VIEW;
        } else if (PermissionUtils.isPresentToRoom()) {
            zmConfViewMode = ZmConfViewMode.PRESENT_ROOM_LAYER;
        } else {
            ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
            if (zmBaseMainControlLayout != null) {
                zmBaseMainControlLayout.setConnectingVisible(false);
            } else {
                ZmLogUtils.reportError("onConfSessionReady");
            }
            PanelInflateUtils.removePanel(this.rootLayout, R.id.dynamicRejoinPanel);
            // A missing view model returns before switchViewTo, so the conference view is not
            // shown on this path.
            if (this.confMainViewModel == null) {
                ZmLogUtils.reportError("ZmFoldableConfActivity onConfSessionReady");
                return;
            }
            switchViewTo(zmConfViewMode);
            ConfViewStateModel viewStateModel = (ConfViewStateModel) this.confMainViewModel.getConfModel(ConfViewStateModel.class.getName());
            if (viewStateModel == null) {
                ZmLogUtils.reportError("ZmFoldableConfActivity onConfSessionReady");
                return;
            }
            viewStateModel.onConfSessionReady();
            return;
        }
        switchViewTo(zmConfViewMode);
    }

    private void initLiveData() {
        // One observer per live data type. observeAll registers the whole map with this activity
        // as both arguments.
        HashMap<ZmConfLiveDataType, Observer> hashMap = new HashMap<>();
        hashMap.put(ZmConfLiveDataType.PIP_REQUEST_PERMISSION, new PipPermissionRequestObserver());
        hashMap.put(ZmConfLiveDataType.UPDATE_UI_STATUS, new UpdateUIStatusObserver());
        hashMap.put(ZmConfLiveDataType.CONF_READY, new ConfReadyObserver());
        hashMap.put(ZmConfLiveDataType.ON_WAITING_LEAVE_GR_CHANGED, new WaitingLeaveGrObserver());
        hashMap.put(ZmConfLiveDataType.CONF_SESSION_READY, new ConfSessionReadyObserver());
        // A null view mode is ignored here, unlike UserUIEventsObserver, which throws on a null
        // event.
        hashMap.put(ZmConfLiveDataType.SWITCH_CONF_VIEW_MODE, new Observer<ZmConfViewMode>() {
            @Override
            public void onChanged(ZmConfViewMode zmConfViewMode) {
                if (zmConfViewMode != null) {
                    ZmFoldableConfActivity.this.switchViewTo(zmConfViewMode);
                }
            }
        });
        hashMap.put(ZmConfLiveDataType.ON_USER_UI_EVENTS, new UserUIEventsObserver());
        hashMap.put(ZmConfLiveDataType.MOCK_FODLABLE, new MockFoldableObserver());
        this.liveDataHelper.observeAll(this, this, hashMap);
        // The remaining live data are looked up one by one on the view model's holder. Each
        // missing one is reported, except the two user-command ones.
        ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
        if (zmBaseConfViewModel == null) {
            return;
        }
        ConfLiveData silentModeLiveData = zmBaseConfViewModel.getLiveDataHolder().getConfLiveData(ZmConfLiveDataType.CONF_ENTER_SILENT_MODE);
        if (silentModeLiveData != null) {
            this.liveDataHelper.track(silentModeLiveData, silentModeLiveData.addObserver(new EnterSilentModeObserver()));
        } else {
            ZmLogUtils.reportError("initLiveData");
        }
        ConfLiveData returnLiveData = this.confMainViewModel.getLiveDataHolder().getConfLiveData(ZmConfLiveDataType.RETURN_TO_CONF_MAIN);
        if (returnLiveData != null) {
            this.liveDataHelper.track(returnLiveData, returnLiveData.addObserver(new ReturnToConfMainObserver()));
        } else {
            ZmLogUtils.reportError("initLiveData");
        }
        ConfLiveData callErrorLiveData = this.confMainViewModel.getLiveDataHolder().getConfLiveData(ZmConfLiveDataType.PT_CUSTOM_EVENT_CALL_ERROR);
        if (callErrorLiveData != null) {
            this.liveDataHelper.track(callErrorLiveData, callErrorLiveData.addObserver(new ConfCallErrorObserver()));
        } else {
            ZmLogUtils.reportError("initLiveData");
        }
        ConfLiveData backstageLiveData = this.confMainViewModel.getLiveDataHolder().getUICmdLiveData(ZmConfUICmdType.ON_JOIN_LEAVE_BACKSTAGE_RESULT);
        if (backstageLiveData != null) {
            this.liveDataHelper.track(backstageLiveData, backstageLiveData.addObserver(new JoinLeaveBackstageObserver()));
        } else {
            ZmLogUtils.reportError("initLiveData");
        }
        ConfLiveData brandingLiveData = this.confMainViewModel.getLiveDataHolder().getUICmdLiveData(ZmConfUICmdType.ON_SESSIONBRANDING_APPEARANCEINFO_SET_RESULT);
        if (brandingLiveData != null) {
            this.liveDataHelper.track(brandingLiveData, brandingLiveData.addObserver(new SessionBrandingObserver()));
        } else {
            ZmLogUtils.reportError("initLiveData");
        }
        // Command 1 gets HostChangedObserver and command 50 gets AssignCohostObserver. If either
        // live data is missing, it is skipped without a report.
        ConfLiveData hostChangedLiveData = this.confMainViewModel.getLiveDataHolder().getUserCmdLiveData(1);
        if (hostChangedLiveData != null) {
            this.liveDataHelper.track(hostChangedLiveData, hostChangedLiveData.addObserver(new HostChangedObserver()));
        }
        ConfLiveData assignCohostLiveData = this.confMainViewModel.getLiveDataHolder().getUserCmdLiveData(50);
        if (assignCohostLiveData != null) {
            this.liveDataHelper.track(assignCohostLiveData, assignCohostLiveData.addObserver(new AssignCohostObserver()));
        }
        // A first UI status pass with keepToolbarStatus false. runAfterInit later repeats it with
        // true.
        updateUIStatus(false);
    }

    /**
     * Every new intent goes through doIntent. This differs from onCreate, which applies the launch
     * intent only on a fresh start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZMLog.i(LOG_TAG, "onNewIntent, action=%s", intent.getAction());
        doIntent(intent);
    }

    /**
     * Dialog 0: positive confirms GDPR. Negative opens the policy dialog only when the bundle
     * holds non-empty terms and privacy strings, so without them nothing happens and GDPR stays
     * unanswered. Dialog 1: positive confirms and negative declines. Other dialog ids and buttons
     * are ignored.
     */
    @Override
    public void performDialogAction(int dialogId, int which, Bundle bundle) {
        if (dialogId != 0) {
            if (dialogId == 1) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ConfController.getInstance().getConfStatusObj().confirmGDPR(true);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ConfController.getInstance().getConfStatusObj().confirmGDPR(false);
                }
            }
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            ConfController.getInstance().getConfStatusObj().confirmGDPR(true);
        } else if (which == DialogInterface.BUTTON_NEGATIVE && bundle != null) {
            String termsUrl = bundle.getString("args_terms_url");
            String privacyUrl = bundle.getString("args_privacy_url");
            if (!StringUtils.isEmptyOrNull(termsUrl) && !StringUtils.isEmptyOrNull(privacyUrl)) {
                GdprDialogHelper.showPolicyDialog(this, 1, 3, termsUrl, privacyUrl);
            }
        }
    }

    /**
     * The base class handles the result first, then any queued permission request is asked for.
     * Layout handling is posted through the event task manager rather than done inline.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestPendingPermission();
        getNonNullEventTaskManagerOrThrowException().post(new EventAction() {
            @Override
            public void run(IUIElement iUIElement) {
                // The action does work only when handed an instance of this activity, and then
                // calls handleRequestPermissionResult on that instance.
                if (iUIElement instanceof ZmFoldableConfActivity) {
                    ((ZmFoldableConfActivity) iUIElement).handleRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        });
    }

    /**
     * When the leave dialog is open, the first step closes it and returns. Otherwise leaving is
     * started by setting the normal forever-leave live data to true. Nothing happens without a
     * view model, and a missing live data throws.
     */
    @Override
    protected void onClickLeave() {
        if (this.confMainViewModel != null) {
            if (LeaveMeetingDialog.dismiss(getSupportFragmentManager())) {
                return;
            }
            LeaveConfModel leaveConfModel = (LeaveConfModel) this.confMainViewModel.getConfModel(LeaveConfModel.class.getName());
            if (leaveConfModel == null) {
                ZmLogUtils.reportError("onBackPressed");
                return;
            }
            ConfLiveData leaveLiveData = leaveConfModel.getLiveData(LeaveLiveDataType.FOREVER_LEAVE_WITH_NORMAL);
            Objects.requireNonNull(leaveLiveData, "onBackPressed");
            leaveLiveData.setValue(Boolean.TRUE);
        }
    }

    /**
     * On each configuration change, the rotation value on ConfRotationModel is reset to 0, then
     * the full-screen flag, paddings and state panel are refreshed for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfRotationModel rotationModel = (ConfRotationModel) ConfViewModelProvider.getInstance().getConfModel(this, ConfRotationModel.class.getName());
        if (rotationModel != null) {
            rotationModel.setRotation(0);
        }
        updateSystemStatusBar();
        this.confStatePanelHelper.onConfigurationChanged(newConfig);
    }

    /**
     * If ConfUIUtils rejects the UI, only the base onCreate runs. No layout is set, no view model
     * is wired, and the window tracker adapter stays null.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (ConfUIUtils.checkConfUIValid(this)) {
            // The tablet layout file is used when DeviceUtils reports a tablet. initView then
            // searches it with the same view ids.
            setContentView(DeviceUtils.isTablet(this) ? R.layout.activity_foldable_conf_tablet : R.layout.activity_foldable_conf);
            initView();
            initData();
            VideoBoxApplication.getNonNullInstance().setConfUIPreloaded(false);
            // A non-null bundle means the activity is being restored, so the launch intent is not
            // applied a second time.
            if (bundle == null) {
                doIntent(getIntent());
            }
            if (DeviceUtils.isTablet(VideoBoxApplication.getNonNullInstance())) {
                ConfTabletHelper.setEnabled(false);
            }
            updateSystemStatusBar();

            // Only the adapter is made here. The listener is attached in onStart, once the
            // activity is started.
            WindowInfoTracker windowInfoTracker = WindowInfoTracker.getOrCreate(this);
            this.windowInfoTrackerAdapter = new WindowInfoTrackerCallbackAdapter(windowInfoTracker);
        }
    }

    /**
     * Tears down in reverse of setup: it drops queued handler work, detaches the helper, releases
     * the live data registrations, removes the view model observer and unregisters the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        this.activityHelper.detach();
        this.liveDataHelper.release();
        if (this.confMainViewModel != null) {
            getLifecycle().removeObserver(this.confMainViewModel);
        }
        ConfActivityRegistry.unregister(this);
    }

    /**
     * On each resume, the dialog is re-synced with the GR state, sub-activities are closed, the
     * intent model is marked as in the foreground, and the content layout is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshWaitingLeaveGrDialog();
        finishSubActivities();
        ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
        if (zmBaseConfViewModel != null) {
            ConfIntentModel intentModel = (ConfIntentModel) zmBaseConfViewModel.getConfModel(ConfIntentModel.class.getName());
            if (intentModel != null) {
                intentModel.setInBackground(false);
            } else {
                ZmLogUtils.reportError("onResume");
            }
        }
        if (this.mainContentLayout != null) {
            this.mainContentLayout.onResume();
        }
    }

    /**
     * The window layout listener is attached only after the base onStart, with the main-thread
     * executor and the shared consumer, and only when onCreate created the adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WindowInfoTrackerCallbackAdapter adapter = this.windowInfoTrackerAdapter;
        if (adapter != null) {
            adapter.addWindowLayoutInfoListener(this, this.mainExecutor, this.windowLayoutInfoConsumer);
        }
        ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
        if (zmBaseMainControlLayout != null) {
            zmBaseMainControlLayout.onStart();
        }
    }

    /**
     * The same consumer instance given in onStart is removed, so layout updates stop while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        WindowInfoTrackerCallbackAdapter adapter = this.windowInfoTrackerAdapter;
        if (adapter != null) {
            adapter.removeWindowLayoutInfoListener(this.windowLayoutInfoConsumer);
        }
        ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
        if (zmBaseMainControlLayout != null) {
            zmBaseMainControlLayout.onStop();
        }
        this.confStatePanelHelper.onStop();
    }

    /**
     * The content layout gets the key first, then the control layout. The base class sees the key
     * only if neither returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
        if (zmMainContentLayout != null && zmMainContentLayout.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        ZmBaseMainControlLayout zmBaseMainControlLayout = this.mainControlLayout;
        if (zmBaseMainControlLayout != null && zmBaseMainControlLayout.onKeyDown(keyCode, keyEvent)) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * The content layout gets the result first. The control layout gets it only when the content
     * layout is missing or returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ZMLog.d(LOG_TAG, IntStringBuilderUtils.create("onActivityResult requestCode:", requestCode, "  resultCode:", resultCode, "  data:").append(intent).toString());
        ZmMainContentLayout zmMainContentLayout = this.mainContentLayout;
        if ((zmMainContentLayout == null || !zmMainContentLayout.handleActivityResult(requestCode, resultCode, intent)) && this.mainControlLayout != null) {
            this.mainControlLayout.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Sets or clears the full-screen window flag, then recomputes the paddings. Immersive mode
     * counts only when the view model and its status model exist.
     */
    @Override
    public void updateSystemStatusBar() {
        boolean isImmersive = false;
        ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
        if (zmBaseConfViewModel != null) {
            ConfStatusModel statusModel = (ConfStatusModel) zmBaseConfViewModel.getConfModel(ConfStatusModel.class.getName());
            if (statusModel != null && statusModel.isImmersiveMode()) {
                isImmersive = true;
            }
        }
        if (ClickUtils.isFullScreenMode(getApplicationContext()) || isImmersive) {
            // The full-screen flag is set when the app is in full-screen mode or the status
            // model reports immersive mode.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Masked with FLAG_FULLSCREEN, ~FLAG_FULLSCREEN gives 0, so only the full-screen bit
            // is cleared.
            getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Paddings are recomputed after the flag changes, because the top padding depends on the
        // status bar height.
        setPaddingsForTranslucentStatus();
    }

    /**
     * Marks the conference context as finishing only when finishAll is true. It closes on leave if
     * the conference params ask for it, finishes sub-activities, then calls the base finish.
     */
    @Override
    public void finish(boolean finishAll) {
        if (finishAll) {
            ConfController.getInstance().getConfContext().setActivityFinishing(true);
        }
        ZmBaseConfViewModel zmBaseConfViewModel = this.confMainViewModel;
        if (zmBaseConfViewModel != null) {
            ConfStatusModel statusModel = (ConfStatusModel) zmBaseConfViewModel.getConfModel(ConfStatusModel.class.getName());
            if (statusModel != null && statusModel.getConfParams().isMbCloseOnLeaveMeeting()) {
                ZmThreadUtils.closeOnLeave(this, true);
            }
        }
        // finishSubActivities decides on its own whether to finish all of them, from
        // ConfIntentModel. The finishAll argument is not passed on.
        finishSubActivities();
        super.finish();
    }

    /**
     * The finish-all choice comes from ConfIntentModel. It falls back to false when there is no
     * view model or no intent model, and the second case is reported.
     */
    @Override
    protected void finishSubActivities() {
        boolean finishAll = false;
        if (this.confMainViewModel != null) {
            ConfIntentModel intentModel = (ConfIntentModel) this.confMainViewModel.getConfModel(ConfIntentModel.class.getName());
            if (intentModel != null) {
                finishAll = intentModel.shouldFinishAll();
            } else {
                ZmLogUtils.reportError("finishSubActivities");
            }
        }
        ConfUIUtils.finishSubActivities(this, finishAll);
    }
}
