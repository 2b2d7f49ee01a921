// Stand-in for the meeting engine's whiteboards dashboard (native, not available): the user's cloud
// whiteboards in a grid, after a tile for a new one; a pick opens it on the conference screen. While
// a whiteboard is open (the engine trashes through its annotation session) each whiteboard's tile
// offers Move to trash, and the tile leaves the grid.
package us.zoom.proguard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.dashboard.DashBoardModel;
import com.belrozo.annotate.dashboard.DashBoradItemDecroation;
import com.belrozo.annotate.data.ZmAnnoUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import us.zoom.videomeetings.R;

/**
 * Builds a two-column grid whose first tile is a null entry, drawn as the new-whiteboard tile,
 * followed by CloudAnnoController's whiteboards. A tap takes the activity, dismisses the sheet,
 * then opens that board or a new one. Trashing reloads every tile after index 0 from
 * CloudAnnoController and redraws the whole grid.
 */
public class WhiteboardDashboardSheet extends BottomSheetDialogFragment {
    private static final String TAG = WhiteboardDashboardSheet.class.getName();

    public static void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, TAG, null)) new WhiteboardDashboardSheet().showNow(fm, TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.zm_whiteboard_dashboard, container, false);
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 2));
        list.addItemDecoration(new DashBoradItemDecroation(ClickUtils.dip2px(list.getContext(), 16)));
        List<DashBoardModel> tiles = new ArrayList<>();
        tiles.add(null);
        tiles.addAll(CloudAnnoController.getWhiteboards());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.zm_whiteboard_dashboard_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DashBoardModel board = tiles.get(position);
                TextView title = holder.itemView.findViewById(R.id.txtTitle);
                title.setText(board == null ? getString(R.string.zm_btn_new_whiteboard) : board.getTitle());
                holder.itemView.setOnClickListener(v -> open(board));
                View trash = holder.itemView.findViewById(R.id.btnWbTrash);
                trash.setVisibility(board != null && ZmAnnotationMgr.getInstance() != null ? View.VISIBLE : View.GONE);
                trash.setOnClickListener(v -> {
                    ZmAnnoUtils.moveToTrash(board.getDocId());
                    tiles.subList(1, tiles.size()).clear();
                    tiles.addAll(CloudAnnoController.getWhiteboards());
                    notifyDataSetChanged();
                });
            }

            @Override
            public int getItemCount() { return tiles.size(); }
        });
        return list;
    }

    private void open(DashBoardModel board) {
        FragmentActivity activity = requireActivity();
        dismiss();
        if (board == null) CloudAnnoController.openNew(activity);
        else CloudAnnoController.open(activity, board.getDocId());
    }
}
