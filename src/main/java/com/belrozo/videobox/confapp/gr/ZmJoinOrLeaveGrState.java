/*
 * Drives the conference UI through a move into or out of the green room with two pieces of state.
 * mState holds the logical phase, and mUIState is a bit set of UI progress flags. A caller sets
 * the phase with setState and supplies the result and transition info. Activity callbacks then
 * advance the flags: show the transform screen, recreate the conference activity, and mark it
 * recreated or timed out. Steps that may end the transition call onStateOrUIStateChanged, which
 * tells the listener to hide the joining or leaving UI. When a recreated UI starts, the stored
 * result is dispatched once and both fields return to None.
 */
package com.belrozo.videobox.confapp.gr;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.GreenRoomTransformActivity;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ActivityStackManager;
import us.zoom.proguard.BeginJoinOrLeaveInfo;
import us.zoom.proguard.ConfActivityProvider;
import us.zoom.proguard.ConfRecreateState;
import us.zoom.proguard.ConfUICmd;
import us.zoom.proguard.ConfUICmdKey;
import us.zoom.proguard.ConfUIDispatcher;
import us.zoom.proguard.GrCallback;
import us.zoom.proguard.GrCallbackHolder;
import us.zoom.proguard.MoveGrResultInfo;
import us.zoom.proguard.SessionManager;
import us.zoom.proguard.ZmLogUtils;
import us.zoom.uicommon.activity.ZMActivity;

public class ZmJoinOrLeaveGrState {

    private static final String TAG = "ZmJoinOrLeaveGrState";

    public static final long RECREATE_TIME_OUT = 3000;
    private boolean isJoinBackStage;
    @NonNull
    private State mState = State.None;

    /**
     * Combination of UIState constants joined with OR. Because UIState.None is 0, a test such as
     * (mUIState & flag) == UIState.None means that flag is not set.
     */
    private int mUIState = UIState.None;

    /**
     * Set when a recreate is retried after a time-out. A second time-out then counts as recreated
     * in onConfUICreateTimeOut instead of flagging a time-out again.
     */
    private boolean mTryRecreateInTimeout = false;
    @NonNull
    private MoveGrResultInfo mMoveGrResultInfo = new MoveGrResultInfo();

    @Nullable
    private BeginJoinOrLeaveInfo mBeginJoinOrLeaveInfo = null;

    public interface IJoinOrLeaveGr {
        void onBeforeConfUIRecreate();
    }

    public interface IJoingOrLeaveStateListener {
        void onHideJoinOrLeavingUI();
    }

    @Nullable
    private IJoingOrLeaveStateListener mJoingOrLeaveStateListener = null;

    /**
     * The listener is told only to hide. Nothing is sent when needHideJoinOrLeavingUI is false, so
     * showing the UI is driven elsewhere.
     */
    private void onStateOrUIStateChanged() {
        ZMLog.d(TAG, "onStateOrUIStateChanged state=%s mJoingOrLeaveStateListener=" + mJoingOrLeaveStateListener, toString());
        if (null != mJoingOrLeaveStateListener) {
            if (needHideJoinOrLeavingUI()) {
                mJoingOrLeaveStateListener.onHideJoinOrLeavingUI();
            }
        }
    }

    public enum State {
        None, // normal state
        BeginJoinOrleave, // show begin join or leave ui
        JoinOrleavedSucess, // join back stage sucess
        JoinOrleavedFailed; // join back stage failed

    }

    /**
     * Each value is a distinct bit so flags can be combined. For example, ShowingBeginJoinOrleave
     * | Recreating gives 3, and adding Recreated gives 7.
     */
    public static class UIState {
        private static final int None = 0; // none
        private static final int ShowingBeginJoinOrleave = 1; // showing begin join or leave ui

        private static final int Recreating = 2;// recreate app ui

        private static final int Recreated = 4; //  recreated app ui

        private static final int RecreateTimeOut = 8; // time out of recreated app

        private static final int NOT_KEEP = 16; // not keep
    }

    public void checkGrResult() {
        if (mMoveGrResultInfo.isHandled()) {
            return;
        }
        // Marking the result handled before dispatching makes repeated calls do nothing until
        // reset.
        mMoveGrResultInfo.setHandled(true);
        ConfUIDispatcher.getInstance().getUIProxy().dispatch(new ConfUICmd(new ConfUICmdKey(SessionManager.getCurrentSessionType(), ZmConfUICmdType.ON_UI_JOIN_LEAVE_BACKSTAGE_RESULT), mMoveGrResultInfo));
    }

    private void recreate(Activity activity) {
        // The activity is notified before it is recreated. If it does not implement
        // IJoinOrLeaveGr, a ClassCastException is reported rather than thrown, and the recreate
        // still goes ahead.
        if (activity instanceof IJoinOrLeaveGr) {
            ((IJoinOrLeaveGr) activity).onBeforeConfUIRecreate();
        } else {
            ZmLogUtils.reportException(new ClassCastException("recreate activity=" + activity));
        }
        ZMLog.d(TAG, "recreate start state=%s activity=" + activity, toString());
        try {
            activity.recreate();
            // ConfRecreateState is set only if recreate() returned normally. An exception is
            // reported and swallowed, and the caller's Recreating bit in mUIState stays set.
            ConfRecreateState.setRecreating(true);
        } catch (Exception e) {
            ZmLogUtils.reportException(e);
        }
        ZMLog.d(TAG, "recreate end state=%s activity=" + activity, toString());
    }

    @NonNull
    public State getState() {
        return mState;
    }

    public boolean isNoneUIState() {
        return this.mUIState == UIState.None;
    }

    public void reset() {
        ZMLog.d(TAG, "reset =" + toString());
        mTryRecreateInTimeout = false;
        mState = State.None;
        mUIState = UIState.None;
        mMoveGrResultInfo.reset();
        mBeginJoinOrLeaveInfo = null;
        // With mState back at None, needHideJoinOrLeavingUI is true, so a registered listener is
        // told to hide.
        onStateOrUIStateChanged();
    }

    public void setState(@NonNull State state) {
        ZMLog.i(TAG, "setState mState =%s, state=%s", mState.name(), state.name());
        this.mState = state;
        if (state == State.JoinOrleavedSucess) {
            Activity confActivity = ActivityStackManager.getInstance().findActivity(ConfActivityProvider.getConfActivityClass().getName());
            ZMLog.i(TAG, "setState activity=%s" + confActivity);
            // Success with no conference activity on the stack sets Recreating and NOT_KEEP. Later
            // starts then skip the recreate, and needHideJoinOrLeavingUI is true at once.
            if (confActivity == null) {
                mUIState = mUIState | UIState.Recreating | UIState.NOT_KEEP;
            }
        } else if (state == State.JoinOrleavedFailed || state == State.BeginJoinOrleave) {
            // Entering failure or a new transition clears the registered green room callback.
            GrCallbackHolder.getInstance().setCallback((GrCallback )null);
        }
        onStateOrUIStateChanged();
    }

    public boolean needHideJoinOrLeavingUI() {
        // Hide when failed, idle, recreated, timed out, or succeeded with NOT_KEEP. For example,
        // state BeginJoinOrleave with mUIState 1 returns false, so the UI stays.
        return mState == State.JoinOrleavedFailed
                || mState == State.None
                || (mUIState & UIState.Recreated) == UIState.Recreated
                || (mUIState & UIState.RecreateTimeOut) == UIState.RecreateTimeOut
                || (mState == State.JoinOrleavedSucess && (mUIState & UIState.NOT_KEEP) == UIState.NOT_KEEP);
    }

    public void onConfUICreated() {
        ZMLog.d(TAG, "onConfUICreated =" + toString());
        // Only during success. Setting Recreated makes the UI hide, and the next onConfUIStarted
        // finishes the transition.
        if (mState == State.JoinOrleavedSucess) {
            mTryRecreateInTimeout = false;
            // ui  recreated
            mUIState = mUIState | UIState.Recreated;
            onStateOrUIStateChanged();
        }
    }

    public void onConfUIStarted(Activity aty) {
        ZMLog.d(TAG, "onConfUIStarted =" + toString());
        if (mState == State.None) {
            GrCallbackHolder.getInstance().setCallback((GrCallback )null);
        } else if (mState == State.BeginJoinOrleave) {
            // The transform screen is shown only from an empty flag set. The flag is set even when
            // the info is null and only an error is reported, so it is not retried on later
            // starts.
            if (mUIState == UIState.None) {
                mUIState = mUIState | UIState.ShowingBeginJoinOrleave;

                if (mBeginJoinOrLeaveInfo != null) {
                    GreenRoomTransformActivity.show(aty, mBeginJoinOrLeaveInfo);
                } else {
                    ZmLogUtils.reportException(new IllegalStateException("JoinOrLeaveGrStateInfo=" + toString()));
                }
            }
        } else if (mState == State.JoinOrleavedSucess) {
            // On success the transform screen is shown first if not yet shown, then the activity
            // is recreated once unless Recreating is already set.
            if ((mUIState & UIState.ShowingBeginJoinOrleave) == UIState.None) {
                if (mBeginJoinOrLeaveInfo != null) {
                    GreenRoomTransformActivity.show(aty, mBeginJoinOrLeaveInfo);
                }
                mUIState = mUIState | UIState.ShowingBeginJoinOrleave;
            }
            if ((mUIState & UIState.Recreating) == UIState.None) {
                mUIState = mUIState | UIState.Recreating;
                recreate(aty);
            }
            // Once onConfUICreated or a second time-out has set Recreated, the result is
            // dispatched and both fields return to None.
            if ((mUIState & UIState.Recreated) == UIState.Recreated) {
                GrCallbackHolder.getInstance().setCallback((GrCallback)null);
                checkGrResult();
                mUIState = UIState.None;
                mState = State.None;
                onStateOrUIStateChanged();
            } else if ((mUIState & UIState.RecreateTimeOut) == UIState.RecreateTimeOut) {
                mUIState = mUIState | UIState.Recreating;
                mTryRecreateInTimeout = true;
                recreate(aty);
            }
        } else if (mState == State.JoinOrleavedFailed) {
            // A failed move is cleared on the next start, which returns to idle and hides the UI.
            mState = State.None;
            mUIState = UIState.None;
            onStateOrUIStateChanged();
        }

    }

    public void onConfUIDestroyed() {
        ZMLog.d(TAG, "onConfUIDestroyed =" + toString());
        // A destroy during success sets Recreating, so a later start does not trigger another
        // recreate, and it clears any pending retry.
        if (mState == State.JoinOrleavedSucess) {
            mTryRecreateInTimeout = false;
            mUIState = mUIState | UIState.Recreating;
        }
    }

    public void onConfUIReceiveJoinOrLeaveEnd(@NonNull ZMActivity activity) {
        // An active activity is handled exactly like a start.
        if (activity.isActive()) {
            onConfUIStarted(activity);
        } else if (mState == State.JoinOrleavedSucess) {
            // When neither the transform activity is on the stack nor the shown flag is set,
            // nothing is done. If the transform activity exists but the flag is unset, the check
            // below also fails, so no recreate happens either.
            if (ActivityStackManager.getInstance().findActivity(GreenRoomTransformActivity.class.getName()) == null && ((mUIState & UIState.ShowingBeginJoinOrleave) == UIState.None)) {
                ZMLog.d(TAG, "onConfUIReceiveJoinOrLeaveEnd GreenRoomTransformActivity is not show =" + toString());
                return;
            }

            if ((mUIState & UIState.ShowingBeginJoinOrleave) == UIState.ShowingBeginJoinOrleave) {
                if ((mUIState & UIState.Recreating) == UIState.None) {
                    mUIState = mUIState | UIState.Recreating;
                    recreate(activity);
                }
            }
        } else if (mState == State.JoinOrleavedFailed) {
            mState = State.None;
            mUIState = UIState.None;
            onStateOrUIStateChanged();
        }
    }

    public void onConfUICreateTimeOut() {
        ZMLog.d(TAG, "onConfUICreateTimeOut =" + toString());
        // The first time-out sets RecreateTimeOut, which hides the UI and makes the next start
        // retry. A time-out after that retry is treated as Recreated so the next start completes.
        if (mState == State.JoinOrleavedSucess) {
            if (mTryRecreateInTimeout) {
                mTryRecreateInTimeout = false;
                mUIState = mUIState | UIState.Recreated;
                onStateOrUIStateChanged();
            } else {
                mUIState = mUIState | UIState.RecreateTimeOut;
                onStateOrUIStateChanged();
            }
        }
    }

    public void setMoveGrResultInfo(@NonNull MoveGrResultInfo mMoveGrResultInfo) {
        // The held instance is filled with copyFrom rather than replaced, so the field never
        // becomes null.
        this.mMoveGrResultInfo.copyFrom(mMoveGrResultInfo);
    }

    public void setBeginJoinOrLeaveInfo(@Nullable BeginJoinOrLeaveInfo beginJoinOrLeaveInfo) {
        this.mBeginJoinOrLeaveInfo = beginJoinOrLeaveInfo;
    }

    public void setJoingOrLeaveStateListener(IJoingOrLeaveStateListener mJoingOrLeaveStateListener) {
        this.mJoingOrLeaveStateListener = mJoingOrLeaveStateListener;
    }

    @Nullable
    public BeginJoinOrLeaveInfo getBeginJoinOrLeaveInfo() {
        return mBeginJoinOrLeaveInfo;
    }

    @Override
    public String toString() {
        // Used in log lines and in reported exception messages, and a null begin info prints as
        // empty.
        return "JoinOrLeaveGrStateInfo{" +
                "isJoinBackStage=" + isJoinBackStage +
                ", mState=" + mState.name() +
                ", mUIState=" + mUIState +
                ", mMoveGrResultInfo=" + mMoveGrResultInfo.toString() +
                ", mTryRecreateInTimeout=" + mTryRecreateInTimeout +
                ", mBeginJoinOrLeaveInfo=" + (mBeginJoinOrLeaveInfo == null ? "" : mBeginJoinOrLeaveInfo.toString()) +
                '}';
    }

    public void setJoinBackStage(boolean isJoinBackStage) {
        this.isJoinBackStage = isJoinBackStage;
    }

    public boolean isJoinBackStage() {
        return isJoinBackStage;
    }

}
