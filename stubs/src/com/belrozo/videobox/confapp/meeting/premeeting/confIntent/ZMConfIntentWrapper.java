// Stand-in for the meeting module's join request (not available): the meeting to join, as the app
// hands it to the conference screen (extra "confintent"), carried out on the screen's intent model.
package com.belrozo.videobox.confapp.meeting.premeeting.confIntent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import us.zoom.proguard.ConfIntentModel;

public class ZMConfIntentWrapper implements Parcelable {
    private final String meetingNo;
    private final String password;
    private final String screenName;

    public ZMConfIntentWrapper(String meetingNo, String password, String screenName) {
        this.meetingNo = meetingNo;
        this.password = password;
        this.screenName = screenName;
    }

    /** The join request in the extras a live class starts the conference screen with. */
    public static ZMConfIntentWrapper fromJoinExtras(Intent intent) {
        return new ZMConfIntentWrapper(intent.getStringExtra("meetingNo"), intent.getStringExtra("password"),
                intent.getStringExtra("screenName"));
    }

    public String getMeetingNo() { return meetingNo; }

    public void doIntent(ConfIntentModel model) {
        model.joinMeeting(meetingNo, password, screenName);
    }

    protected ZMConfIntentWrapper(Parcel in) {
        meetingNo = in.readString();
        password = in.readString();
        screenName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meetingNo);
        dest.writeString(password);
        dest.writeString(screenName);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<ZMConfIntentWrapper> CREATOR = new Creator<ZMConfIntentWrapper>() {
        @Override
        public ZMConfIntentWrapper createFromParcel(Parcel in) { return new ZMConfIntentWrapper(in); }

        @Override
        public ZMConfIntentWrapper[] newArray(int size) { return new ZMConfIntentWrapper[size]; }
    };
}
