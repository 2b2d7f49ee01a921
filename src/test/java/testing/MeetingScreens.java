package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import us.zoom.proguard.ConfController;
import us.zoom.proguard.WhiteboardDashboardSheet;
import us.zoom.videomeetings.R;

/** The meeting screens as a live class reaches them: the conference screen, its sheets and lists. */
public final class MeetingScreens {
    private MeetingScreens() { }

    /** The intent ZoomLiveClassActivity.joinIntent() builds for a live class. */
    public static Intent liveClassJoinIntent(String meetingId, String firstName) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.belrozo.videobox.conference.ui.ZmFoldableConfActivity")
                .putExtra("meetingNo", meetingId)
                .putExtra("password", "pw42")
                .putExtra("sdkKey", "sdk-key")
                .putExtra("jwtToken", "jwt")
                .putExtra("screenName", firstName)
                .putExtra("itemId", "L7");
    }

    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** Closes the meeting screens earlier tests left open and leaves their meeting. */
    public static void leaveMeetings() {
        for (ActivityController<?> screen : OPENED) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        OPENED.clear();
        ConfController.getInstance().reset();
    }

    public static ActivityController<ZmFoldableConfActivity> join(String meetingId, String firstName) {
        ActivityController<ZmFoldableConfActivity> controller =
                Robolectric.buildActivity(ZmFoldableConfActivity.class, liveClassJoinIntent(meetingId, firstName)).setup();
        OPENED.add(controller);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with this id on the activity's screen and lets the result come in. */
    public static void tap(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static Fragment shown(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the entry whose label starts with entry from the toolbar's More sheet. */
    public static void more(FragmentActivity activity, String entry) {
        tap(activity, R.id.btnMore);
        row(shown(activity, "MoreActionSheet").requireView().findViewById(R.id.menu_list), entry).performClick();
        idle();
    }

    /** The meeting's chat, opened from the More sheet. */
    public static SimpleActivity openChat(FragmentActivity activity) {
        more(activity, "Chat");
        return Screens.openStarted(activity, SimpleActivity.class).get();
    }

    /** Picks the item from the list of the dialog shown last. */
    public static void pick(String item) {
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item '" + item + "' in the dialog");
    }

    /** Opens the whiteboards dashboard from the more-actions sheet; its grid of whiteboards. */
    public static RecyclerView openDashboard(FragmentActivity activity) {
        more(activity, "Whiteboards");
        return (RecyclerView) shown(activity, WhiteboardDashboardSheet.class.getName()).requireView();
    }

    /** Opens the whiteboard titled title from the more-actions sheet's whiteboards dashboard. */
    public static void openWhiteboard(FragmentActivity activity, String title) {
        row(openDashboard(activity), title).performClick();
        idle();
    }

    /** The texts of each row of the list, laid out on a phone-sized screen. */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(String.join(" ", texts(list.getChildAt(i), new ArrayList<>())));
        return rows;
    }

    /** Clicks the row of the list whose texts contain text. */
    public static View row(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row '" + text + "' in " + rows);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
