// Stand-in for the meeting module's video effects screen (not available): the camera preview, one
// tab for each effect that is on (a grid of the effect manager's items; a tap picks one, or in edit
// mode removes a custom background) and the effects panel with its Edit button.
package us.zoom.feature.videoeffects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import us.zoom.feature.video.views.ZmPreviewVideoView;
import us.zoom.feature.videoeffects.videofilter.ZmVideoFilterMgr;
import us.zoom.feature.videoeffects.virtualbackground.ZmVirtualBackgroundMgr;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class VideoEffectsActivity extends ZMActivity {
    private static final String EXTRA_TABS = "tabs";
    private ZmPreviewVideoView previewVideoView;

    public ZmPreviewVideoView getPreviewVideoView() { return previewVideoView; }

    public static void show(Context context, ArrayList<VideoEffectsActivity.Tab> tabs) {
        context.startActivity(new Intent(context, VideoEffectsActivity.class).putExtra(EXTRA_TABS, tabs));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zm_video_effects_activity);
        previewVideoView = findViewById(R.id.previewVideoView);
        ZmVideoEffectBottomView panel = findViewById(R.id.effectBottomView);
        TabLayout tabLayout = findViewById(R.id.effectTabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Tab effect = (Tab) tab.getTag();
                panel.setEditBtnEnabled(effect == Tab.Backgrounds);
                getSupportFragmentManager().beginTransaction().replace(R.id.effectTabContainer, TabFragment.newInstance(effect)).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        for (Tab tab : (ArrayList<Tab>) getIntent().getSerializableExtra(EXTRA_TABS)) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.name()).setTag(tab));
        }
    }

    public static enum Tab {
        Avatars, Backgrounds, Effects, Filters;
    }

    /** One tab: the items of its effect, the picked one marked. */
    public static class TabFragment extends BaseVideoEffectsFragment {
        static TabFragment newInstance(Tab tab) {
            Bundle args = new Bundle();
            args.putSerializable(EXTRA_TABS, tab);
            TabFragment fragment = new TabFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private Tab tab() { return (Tab) requireArguments().getSerializable(EXTRA_TABS); }

        @Override
        protected String onGetName() { return tab().name(); }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                private List<String> items() {
                    return tab() == Tab.Backgrounds ? ZmVirtualBackgroundMgr.getInstance().getItemNames() : ZmVideoFilterMgr.getInstance().getItemNames();
                }

                private int selected() {
                    return tab() == Tab.Backgrounds ? ZmVirtualBackgroundMgr.getInstance().getSelectedIndex() : ZmVideoFilterMgr.getInstance().getSelectedIndex();
                }

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    TextView item = (TextView) holder.itemView;
                    boolean removable = tab() == Tab.Backgrounds && VideoEffectsMgr.getInstance().isInterceptVB()
                            && ZmVirtualBackgroundMgr.getInstance().isCustom(position);
                    item.setText(removable ? items().get(position) + " \u00d7" : items().get(position));
                    item.setSelected(position == selected());
                    // the picked item on a grey ground, each a finger's height
                    item.setBackgroundColor(position == selected() ? 0xFFBDBDBD : 0);
                    item.setPadding(24, 36, 24, 36);
                    item.setOnClickListener(v -> {
                        int at = holder.getBindingAdapterPosition();
                        if (tab() != Tab.Backgrounds) {
                            ZmVideoFilterMgr.getInstance().select(at);
                        } else if (removable) {
                            ZmVirtualBackgroundMgr.getInstance().removeCustomImage(at);
                        } else {
                            ZmVirtualBackgroundMgr.getInstance().select(at);
                        }
                        notifyDataSetChanged();
                    });
                }

                @Override
                public int getItemCount() { return items().size(); }
            });
        }
    }
}
