// Stand-in for the meeting engine's participants screen (native, not available): the waiting room
// and the attendees of the meeting the engine stand-in holds, in the meeting module's list adapters;
// both lists are read again whenever a user's status changes (admitted, removed).
package com.belrozo.videobox.plist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;
import com.belrozo.videobox.plist.adapter.AttendeeListAdapter;
import com.belrozo.videobox.plist.adapter.WaitingListAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import us.zoom.proguard.AttendeeItem;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ConfUIRegistry;
import us.zoom.proguard.UICommand;
import us.zoom.proguard.WaitingUserItem;
import us.zoom.proguard.WeakConfUIHandler;
import us.zoom.proguard.ZmFragmentShowHelper;
import us.zoom.videomeetings.R;

public class ZmPListSheet extends BottomSheetDialogFragment {
    private static final String TAG = ZmPListSheet.class.getName();
    private static final Set<ZmConfUICmdType> WATCHED = Collections.singleton(ZmConfUICmdType.USER_STATUS_CHANGED);

    private WaitingListAdapter waitingAdapter;
    private AttendeeListAdapter attendeeAdapter;
    private TextView waitingTitle;
    private TextView attendeesTitle;
    private final WeakConfUIHandler<ZmPListSheet> userHandler = new WeakConfUIHandler<ZmPListSheet>(this) {
        @Override
        public <D> boolean handleUICommand(UICommand<D> cmd) {
            ZmPListSheet sheet = mRef.get();
            if (sheet == null || sheet.getView() == null) return false;
            sheet.getView().post(sheet::fill);
            return true;
        }
    };

    public static void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, TAG, null)) new ZmPListSheet().showNow(fm, TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zm_plist_sheet, container, false);
        waitingTitle = root.findViewById(R.id.txtWaitingTitle);
        attendeesTitle = root.findViewById(R.id.txtAttendeesTitle);
        waitingAdapter = new WaitingListAdapter();
        attendeeAdapter = new AttendeeListAdapter(requireActivity());
        list(root, R.id.waitingList, waitingAdapter);
        list(root, R.id.attendeeList, attendeeAdapter);
        fill();
        ConfUIRegistry.register(this, ZmUISessionType.Dialog, userHandler, WATCHED);
        return root;
    }

    @Override
    public void onDestroyView() {
        ConfUIRegistry.unregister(this, ZmUISessionType.Dialog, userHandler, WATCHED);
        super.onDestroyView();
    }

    private static void list(View root, int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = root.findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(root.getContext()));
        list.setAdapter(adapter);
    }

    /** Users on hold wait to be admitted; admitted users who may talk are the attendees. */
    private void fill() {
        List<WaitingUserItem> waiting = new ArrayList<>();
        List<AttendeeItem> attendees = new ArrayList<>();
        for (CmmUser user : ConfController.getInstance().getConfInst().getUserList().getUsers()) {
            if (user.inSilentMode()) waiting.add(new WaitingUserItem(user));
            else if (user.isViewOnlyUserCanTalk()) attendees.add(new AttendeeItem(user));
        }
        waitingAdapter.clear();
        waitingAdapter.addUsers(waiting);
        attendeeAdapter.clear();
        attendeeAdapter.addAttendees(attendees);
        attendeeAdapter.sortAttendees();
        attendeeAdapter.notifyDataSetChanged();
        waitingTitle.setText(waitingAdapter.getHeader().getTitle());
        attendeesTitle.setText(attendeeAdapter.getHeader().getTitle());
    }
}
