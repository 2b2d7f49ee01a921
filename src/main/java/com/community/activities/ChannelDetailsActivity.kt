/*
 * Shows a channel's details screen from the ChannelModel and CourseDetail passed in the launching
 * intent. onCreate fills the text views once, then builds a two-tab pager of members and recent
 * files for that channel. The channel must be read before setupViewPager runs, because the pager
 * adapter is built from it. Without a channel no adapter is set, and the tab layout stays empty.
 * Leaving the screen logs a channel-viewed analytics event from the same stored channel and
 * course.
 */
package com.community.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.community.mvi.BaseMviActivity
import app.chat.binding.CourseDetailBinding
import app.attachments.MembersFragment
import app.attachments.RecentFilesFragment
import app.chat.model.ChannelModel
import app.chat.model.CourseDetail
import com.galridex.kautilya.reader.R
import app.utils.Analytics
import app.utils.formatDate
import app.utils.formatEmoji
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel

class ChannelDetailsActivity : BaseMviActivity<ChannelState2, ChannelAction, ChannelsViewModel>() {

    override val viewModel: ChannelsViewModel by viewModels()

    lateinit var binding: CourseDetailBinding
    /**
     * Readable from outside but assigned only in onCreate from the CHANNEL extra. It stays null if
     * the extra is absent.
     */
    var channel: ChannelModel? = null
        private set
    private var course: CourseDetail? = null

    private val tag = "ChannelDetailsActivity"

    private fun setupToolbar() {
        binding.toolBar.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_comm)
            supportActionBar?.setTitle("")
        }
    }

    private fun setupPlaceholder() {
    }

    private fun setupViewPager() {
        binding.viewPager.adapter = channel?.let {
            TabsAdapter(
                supportFragmentManager,
                it
            )
        }
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    override fun renderState(viewState: ChannelState2) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_channel_details
        )
        channel = intent.getParcelableExtra("CHANNEL")
        course = intent.getParcelableExtra("COURSE_DETAIL")
        binding.txtTitle.text = "#" + channel?.title
        binding.txtDescription.text = channel?.description
        binding.txtCourseName.text = course?.courseName
        binding.txtCreatedAt.text = "Created on " + channel?.createdAt.formatDate()
        binding.txtEmoji.text = course?.emoji.formatEmoji()
        setupToolbar()
        setupViewPager()
        setupPlaceholder()
    }

    /**
     * Builds the tab fragments on demand from one channel. The page count is fixed at two, and any
     * position other than 0 falls through to the files tab in both getItem and getPageTitle, so
     * the two methods must stay in step with getCount.
     */
    class TabsAdapter(fm: FragmentManager, private val channelModel: ChannelModel) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return 2
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> MembersFragment.newInstance(channelModel)
                else -> RecentFilesFragment.newInstance(channelModel)
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "   Members   "
            }
            return "   Files   "
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.logChannelViewed(channel, course?.courseId, course?.courseName)
    }

    /**
     * The home arrow, shown as a close icon by setupToolbar, finishes the activity. Every item,
     * home included, is still passed on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                finish()
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
