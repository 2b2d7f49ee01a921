/*
 * Shows a grid of videos passed in through the ITEM_LIST argument and opens the one tapped. URLs
 * containing youtube.com go to a web view, and all others go to the player with session details
 * added to the URL. onCreateView stores the arguments, and onActivityCreated, which runs after it,
 * builds the adapter once the grid exists.
 */
package app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VideoListAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.SecondaryWebViewActivity;
import com.galridex.reader.entities.BookEntity;

import java.net.URLEncoder;
import java.util.ArrayList;

public class VideoListFragment extends Fragment implements VideoListAdapter.VideoItemListener {

	private ArrayList<BookEntity> items = new ArrayList<BookEntity>();
	private RecyclerView recyclerView;
	private VideoListAdapter adapter;
	private ProgressBar progressBar;
	private Activity activity;
	private String queryData = "";
	private String itemLevel = "";
	private String itemType = "";
	private Bundle arguments;

	@Override
	public void onItemSelected(BookEntity itemInfo) {
		if (itemInfo.getVideoUrl().contains("youtube.com")) {

			Intent i = new Intent(activity, SecondaryWebViewActivity.class);
			i.putExtra("url_extra", itemInfo.getVideoUrl());
			i.putExtra("video_id", itemInfo.getBookId());
			i.putExtra("video_title", itemInfo.getTitle());
			i.putExtra("video_type", itemInfo.getBookType());
			startActivity(i);

		} else {
			final ApplicationLevel appLevel = ApplicationLevel.getInstance();

			// The query string is appended with "?" and each value is URL-encoded, so .../clip.mp4
			// becomes .../clip.mp4?authToken=<session>&userId=<user>&orgId=<org>&mobile=mobile.
			// INDEX is passed as an empty string.
			startActivity(new Intent(activity, ExoPlayerActivity.class)
					.setData(Uri.parse(itemInfo.getVideoUrl() + "?authToken=" + URLEncoder.encode(appLevel.getSessionId()) + "&userId=" + URLEncoder.encode(appLevel.getUserId()) + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId()) + "&mobile=mobile")).putExtra("ITEM_ID", itemInfo.getBookId())
					.putExtra("ITEM_TITLE", itemInfo.getTitle()).putExtra("ITEM_TYPE", itemInfo.getBookType()).putExtra("INDEX", "")
					.setAction("com.google.android.exoplayer.demo.action.VIEW"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without an ITEM_LIST argument no adapter is set, and the grid stays empty.
		if (arguments != null && arguments.containsKey("ITEM_LIST")) {
			items = (ArrayList<BookEntity>) arguments.getSerializable("ITEM_LIST");
			itemType = arguments.getString("ITEM_TYPE");
			queryData = arguments.getString("OUERY_DATA");
			itemLevel = arguments.getString("ITEM_LEVEL");
			adapter = new VideoListAdapter(activity, items, this);
			recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so that intents and the adapter can use the host activity. Because the instance is
		// retained, this is updated whenever a new activity attaches.
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance, with items and the other fields, survives activity re-creation instead of
		// being rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.store_videos_grid_layout, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.videos_gridview);
		progressBar = (ProgressBar) view.findViewById(R.id.video_progress_bar);
		progressBar.setVisibility(View.GONE);
		// The column count comes from an integer resource, so it can differ by resource
		// configuration.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.video_columns_count_extra)));
		arguments = getArguments();
		return view;
	}
}
