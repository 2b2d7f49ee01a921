/*
 * Builds the community screen: feature flags from the session decide whether it shows a chat/forum
 * pager or a single channel (or locked) fragment, plus two audio-room controls. onCreate sets the
 * tab titles first, then runs setupContent, setupClickListeners and setupAudioRoom in that order.
 * The channel fragment is kept in roomFragment so both audio-room controls can forward clicks to
 * it. The pager adapter also updates roomFragment when the fragment manager reuses an existing
 * page. Tab styling goes through styleTab, both for the initial custom tabs and for the selection
 * listener.
 */
package com.galridex.reader.activity

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.home.activities.BaseActivity
import app.ids.ViewIds
import app.util.Utility
import app.util.AnalyticsTracker
import app.fragments.DiscussionsFeedFragment
import app.channels.ChannelListFragment
import app.membership.CommunityLockedFragment
import app.community.util.ChannelRepository
import androidx.core.content.res.ResourcesCompat

class CommunityActivity : BaseActivity() {

    /**
     * Set whenever a ChannelListFragment is created or re-attached. It stays null when channels
     * are disabled, and then the audio-room clicks do nothing.
     */
    private var roomFragment: ChannelListFragment? = null
    /**
     * Filled only when the activity starts with IS_NOTIFICATION true; otherwise null is passed to
     * ChannelListFragment.newInstance.
     */
    private var intentExtras: Bundle? = null
    /**
     * Holds two entries, chat then forum, indexed by tab position. It must be assigned before
     * setupContent, because the pager adapter and styleTab read it.
     */
    private lateinit var titles: Array<String>

    /**
     * Both controls start hidden and stay hidden while the audio-room flag is off. Each room-state
     * emission then picks one control: a live room shows the animation, and otherwise an admin
     * role shows the button. When neither holds, no branch runs and the visibility from the
     * previous emission is kept.
     */
    private fun setupAudioRoom() {
        findViewById<LottieAnimationView>(ViewIds.headphone_anim).visibility = View.GONE
        findViewById<AppCompatImageButton>(ViewIds.ib_audio_room).visibility = View.GONE
        if (!sessionUtility.isFeatureEnabled("communityAudioRoomEnabled")) return
        ChannelRepository.getRoomState().observe(this) { channel ->
            when {
                channel.isLive == true -> {
                    findViewById<LottieAnimationView>(ViewIds.headphone_anim).visibility = View.VISIBLE
                    findViewById<AppCompatImageButton>(ViewIds.ib_audio_room).visibility = View.GONE
                }
                channel.role == "admin" -> {
                    findViewById<AppCompatImageButton>(ViewIds.ib_audio_room).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(ViewIds.headphone_anim).visibility = View.GONE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag and the status bar color are applied only on API 23 (M) and
        // later; older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary95)
        }
        setContentView(R.layout.activity_community)
        titles = arrayOf(
            mApp.getSpString(R.string.chat, "chat"),
            mApp.getSpString(R.string.forum, "forum")
        )
        if (intent.getBooleanExtra("IS_NOTIFICATION", false)) {
            intentExtras = intent.extras
        }
        setupContent()
        setupClickListeners()
        setupAudioRoom()
    }

    /**
     * Called from setupContent when there is no pager, and from the pager adapter for page 0. When
     * channels are disabled it returns the locked fragment and leaves roomFragment untouched.
     */
    private fun createFragment(): Fragment {
        return if (sessionUtility.isChannelsEnabled()) {
            ChannelListFragment.newInstance(intentExtras).also {
                roomFragment = it
            }
        } else {
            CommunityLockedFragment()
        }
    }

    /**
     * position indexes both titles and the TabLayout, so it must be 0 or 1 and the tabs must
     * already exist. The inflated TextView becomes the tab's custom view through styleTab.
     */
    private fun addCustomTab(position: Int, font: Int, color: Int) {
        val tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null) as TextView
        styleTab(tabView, position, font, color)
    }

    /**
     * Both controls do the same thing. Each ?. means a click is ignored while roomFragment or its
     * content fragment is null.
     */
    private fun setupClickListeners() {
        findViewById<AppCompatImageButton>(ViewIds.ib_audio_room).setOnClickListener {
            roomFragment?.contentFragment?.onRecordClick()
        }
        findViewById<LottieAnimationView>(ViewIds.headphone_anim).setOnClickListener {
            roomFragment?.contentFragment?.onRecordClick()
        }
    }

    private fun styleTab(tab: TextView, position: Int, font: Int, color: Int) {
        tab.text = titles[position]
        tab.typeface = ResourcesCompat.getFont(this, font)
        tab.setTextColor(ContextCompat.getColor(this, color))
        // getTabAt is asserted non-null, so this only works after setupWithViewPager has created
        // the tabs.
        findViewById<TabLayout>(ViewIds.tabs).getTabAt(position)!!.setCustomView(tab)
    }

    private fun setupContent() {
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getSpString(R.string.community, "community"), 0)

        // The discussion flag chooses between the two-tab pager and a single fragment in
        // frame_container; only one of the two containers is visible.
        if (sessionUtility.isFeatureEnabled("discussion")) {
            findViewById<LinearLayoutCompat>(ViewIds.ll_pager).visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.frame_container).visibility = View.GONE
            setupPager()
        } else {
            findViewById<LinearLayoutCompat>(ViewIds.ll_pager).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.frame_container).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, createFragment())
                .commit()
        }
    }

    private fun setupPager() {
        // Skipped while the activity is finishing, so no adapter or fragments are attached in that
        // case.
        if (isFinishing) return
        val adapter = CommunityPagerAdapter(supportFragmentManager, this)
        findViewById<ViewPager>(ViewIds.view_pager).apply {
            this.adapter = adapter
            // With only two pages, both stay instantiated when the user switches tabs.
            offscreenPageLimit = 2
        }
        findViewById<TabLayout>(ViewIds.tabs).apply {
            // This recreates the tabs from the adapter's page titles, so the custom tabs below
            // must be added after it. Tab 0 starts in the selected style and tab 1 in the
            // unselected style.
            setupWithViewPager(findViewById(ViewIds.view_pager))
            addCustomTab(0, R.font.inter_semibold_600, R.color.colorPrimary40)
            addCustomTab(1, R.font.inter_medium_500, R.color.colorNeutral20)
            // Selecting or unselecting a tab swaps its font and color between the two styles;
            // reselecting changes nothing.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    styleTabChildren(tab.position, R.font.inter_semibold_600, R.color.colorPrimary40)
                }
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    styleTabChildren(tab.position, R.font.inter_medium_500, R.color.colorNeutral20)
                }
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
        findViewById<ViewPager>(ViewIds.view_pager).addOnPageChangeListener(PageChangeListener())
    }

    /**
     * Restyles each TextView among the direct children of the tab's view, which include the custom
     * view added by addCustomTab. Returns early if the tab or its view is missing.
     */
    private fun styleTabChildren(position: Int, font: Int, color: Int) {
        val tab = findViewById<TabLayout>(ViewIds.tabs).getTabAt(position) ?: return
        val tabs = tab.view ?: return
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as? TextView)?.let { styleTab(it, position, font, color) }
        }
    }

    /**
     * fm is asserted non-null. activity must be a CommunityActivity, because getItem, getPageTitle
     * and instantiateItem cast it.
     */
    class CommunityPagerAdapter(fm: FragmentManager?, private val activity: AppCompatActivity) : FragmentPagerAdapter(fm!!) {
        override fun getCount() = 2
        override fun getItem(position: Int): Fragment = when(position) {
            0 -> (activity as CommunityActivity).createFragment()
            1 -> DiscussionsFeedFragment()
            else -> DiscussionsFeedFragment()
        }
        override fun getPageTitle(position: Int) = (activity as CommunityActivity).titles[position]
        /**
         * FragmentPagerAdapter reuses a fragment already held by the FragmentManager without
         * calling getItem, for example after recreation. So roomFragment is also updated here.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = super.instantiateItem(container, position)
            if (item is ChannelListFragment) (activity as CommunityActivity).roomFragment = item
            return item
        }
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        /**
         * Page 0 is tracked as chat; every other position is tracked as forum.
         */
        override fun onPageSelected(position: Int) {
            if (position == 0)
                AnalyticsTracker.trackChatTabSelected()
            else
                AnalyticsTracker.trackForumTabSelected()
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }
}
