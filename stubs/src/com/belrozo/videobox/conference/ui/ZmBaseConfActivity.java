// Stand-in for the meeting module's conference screen base (not available): a live class's join
// extras (meetingNo, password, screenName) become the screen's join request ("confintent"); back
// leaves the meeting through onClickLeave; the UI-element flags the view state asks for are kept.
// The breakout-room move state hears when the screen is created, started and destroyed.
package com.belrozo.videobox.conference.ui;

import android.content.Intent;
import android.os.Bundle;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.gr.CmmGREventSink;
import com.belrozo.videobox.confapp.gr.ZmJoinOrLeaveGrState;
import com.belrozo.videobox.confapp.meeting.premeeting.confIntent.ZMConfIntentWrapper;

public class ZmBaseConfActivity extends ConfActivity implements ZmJoinOrLeaveGrState.IJoinOrLeaveGr {
    private int uiElements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("meetingNo") && !intent.hasExtra("confintent")) {
            intent.putExtra("confintent", ZMConfIntentWrapper.fromJoinExtras(intent));
        }
        super.onCreate(savedInstanceState);
        CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().onConfUICreated();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().onConfUIStarted(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CmmGREventSink.getInstance().getJoinOrLeaveGrStateInfo().onConfUIDestroyed();
    }

    @Override
    public void onBackPressed() {
        onClickLeave();
    }

    /** Asked to leave (back pressed); subclasses show the leave choices. */
    protected void onClickLeave() {
        finish(false);
    }

    public void finish(boolean finishAll) {
        finish();
    }

    protected void finishSubActivities() { }

    @Override
    public void onBeforeConfUIRecreate() { }

    /** A dialog of this screen was answered: dialog id, button and the dialog's arguments. */
    public void performDialogAction(int dialogId, int which, Bundle args) { }

    public void updateSystemStatusBar() { }

    public void applyUIElements(int elements) { uiElements = elements; }

    public int getUIElements() { return uiElements; }
}
