/*
 * Shows the public forum as a tabbed pager of discussion lists. onAttach caches the application
 * singleton, and onCreateView finds the pager and tab strip and builds the three localized tab
 * titles, but only for a logged-in session. onActivityCreated then hands those titles to the pager
 * adapter, links the tab strip to the pager, and either decorates each tab or hides the strip.
 */
package app.fragments;

import app.adapters.DiscussionPagerAdapter;

import app.util.SessionManager;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.community.activities.MessageActivity;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import app.ids.ViewIds;
import com.galridex.reader.customviews.UnScrollableViewPager;

public class DiscussionsFeedFragment extends Fragment {

	private Activity activity;

	ApplicationLevel app;

	private UnScrollableViewPager viewPager;
	private TabLayout tabLayout;
	private String[] titles;

	/**
	 * One icon per tab index, in the same order as the titles built in onCreateView; the tab loop
	 * reads both arrays by the same index.
	 */
	private final int[] tabIcons = {R.drawable.ic_all, R.drawable.ic_my_feed, R.drawable.ic_trending};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() != null)
			getActivity().setTitle(app.getLocalizedString(R.string.publicforum, "publicforum"));

		viewPager.setAdapter(new DiscussionPagerAdapter(getChildFragmentManager(), titles));
		tabLayout.setupWithViewPager(viewPager);
		// Keeping as many offscreen pages as there are tabs keeps every tab's page alive while
		// switching; with three tabs, all three stay loaded.
		viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

		// With one tab or none the strip is removed from the layout; otherwise each tab gets an
		// inflated custom view showing its title with its icon on the left.
		if (tabLayout.getTabCount() > 1) {
			byte i = 0;
			while (i < tabLayout.getTabCount()) {
				TextView tabView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
				tabView.setText(titles[i]);
				tabView.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
				tabLayout.getTabAt(i).setCustomView(tabView);
				i++;
			}
		} else {
			tabLayout.setVisibility(View.GONE);
		}

		// Inside MessageActivity the strip is hidden even when several tabs exist.
		if (getActivity() instanceof MessageActivity)
			tabLayout.setVisibility(View.GONE);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept because onCreateView reads SessionManager before onActivityCreated
		// runs.
		this.activity = activity;
		app = ApplicationLevel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_discussions_feed, container, false);
		viewPager = (UnScrollableViewPager) layout.findViewById(ViewIds.store_home_viewpager);
		tabLayout = (TabLayout) layout.findViewById(ViewIds.tabs);

		// titles stays null when no session is logged in, and onActivityCreated passes it to the
		// pager adapter as it is.
		if (SessionManager.getInstance(activity).isLoggedIn()) {
			titles = new String[3];
			titles[0] = app.getLocalizedString(R.string.all, "all");
			titles[1] = app.getLocalizedString(R.string.mine, "mine");
			titles[2] = app.getLocalizedString(R.string.trending, "trending");
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
