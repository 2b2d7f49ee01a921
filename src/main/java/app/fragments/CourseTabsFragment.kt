/*
 * Fills the lower panel of the video player screen from the host activity's intent, showing the
 * item title and optionally a two-tab pager of course discussion and course description.
 * onCreateView inflates the binding, casts the host to ExoPlayerActivity and then calls
 * readIntentExtras, which needs both of those lateinit fields set first. readIntentExtras stores
 * the extras in fields that the inner pager adapter reads later, each time it builds a page.
 * updateLayoutForOrientation reads hasCourseId and binding, so it only works once the view has
 * been created.
 */
package app.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.membership.BaseFragment
import app.ui.binding.ExoPlayerBottomSectionBinding
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ExoPlayerActivity

class CourseTabsFragment : BaseFragment() {

    //Initialised in onCreateView
    lateinit var exoPlayerActivity: ExoPlayerActivity

    // Initialised in onCreateView
    lateinit var binding: ExoPlayerBottomSectionBinding

    private var itemTitle: String? = ""
    private var hasCourseId: Boolean = false

    /**
     * The COURSE_ID extra decides which extras are read. Without it, only the item id and title
     * are taken, so itemDescription stays "" and allowDiscussion stays true.
     */
    private fun readIntentExtras() {
        val activity = exoPlayerActivity
        val courseId = activity.intent.hasExtra("COURSE_ID")
        if (courseId) {
            hasCourseId = true
            itemDescription =
                activity.intent.getStringExtra("ITEM_DESCRIPTION")
            isSample = activity.intent.getBooleanExtra("IS_SAMPLE", false)
            itemId = activity.intent.getStringExtra("ITEM_ID") ?: ""
            this.courseId = activity.intent.getStringExtra("COURSE_ID") ?: ""
            itemTitle =
                activity.intent.getStringExtra("ITEM_TITLE")
            // allowDiscussion keeps its default of true unless the extra is actually present.
            if (activity.intent.hasExtra("ALLOW_DISCUSSION")) {
                allowDiscussion =
                    activity.intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }
        } else {

            hasCourseId = false
            this.itemId = activity.intent.getStringExtra("ITEM_ID") ?: ""
            itemTitle =
                activity.intent.getStringExtra("ITEM_TITLE")
        }
        binding.titleView.text = itemTitle

        // The pager is only built for a course where at least one tab has content. Example: a
        // course with allowDiscussion false and a null description gets white backgrounds and no
        // adapter.
        if (!hasCourseId || (!allowDiscussion && itemDescription.isNullOrEmpty())) {

            binding.dividerView.setBackgroundColor(resources.getColor(R.color.white_bg))

            binding.viewPager.setBackgroundColor(resources.getColor(R.color.white_bg))
        } else {
            setupViewPager()
        }
    }

    /**
     * Landscape hides the title, tabs and pager. Portrait always shows the title, and shows the
     * tabs and pager only when a course id was found.
     */
    fun updateLayoutForOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (hasCourseId) {
                binding.tabLayout.visibility = View.VISIBLE
                binding.viewPager.visibility = View.VISIBLE
            } else {
                binding.viewPager.visibility = View.GONE
                binding.tabLayout.visibility = View.GONE
            }
            binding.titleView.visibility = View.VISIBLE
        } else {
            binding.viewPager.visibility = View.GONE
            binding.tabLayout.visibility = View.GONE
            binding.titleView.visibility = View.GONE
        }
    }

    fun setupViewPager() {
        // childFragmentManager nests the page fragments inside this fragment. setupWithViewPager
        // then builds the tabs from the adapter's count and page titles.
        val adapter = CourseTabsAdapter(childFragmentManager)

        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * Inner class, so getItem reads the outer fragment's current allowDiscussion, itemId,
     * courseId, isSample and itemDescription.
     */
    inner class CourseTabsAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * Index 0 is the discussion title and index 1 is the description title; both are looked up
         * once, when the adapter is constructed.
         */
        private val titles: Array<String>

        init {
            titles = arrayOf(
                mApp.getLocalizedString(R.string.coursediscussion, "coursediscussion"),
                mApp.getLocalizedString(R.string.coursedescription, "coursedescription")
            )
        }

        override fun getItem(position: Int): Fragment {

            var position = position
            // When discussion is off, getCount is 1 and page 0 maps to 1. Example: getItem(0) with
            // allowDiscussion false returns a CourseDescriptionFragment.
            if (!allowDiscussion) {
                position = 1
            }
            var fragment: Fragment? = null
            // getCount keeps position within 0..1 after the remap, so one of the two branches sets
            // fragment before the !! below.
            when (position) {

                0 -> {
                    fragment = DiscussionFragment()
                    val bundle = Bundle()
                    // The discussion page gets fixed values except for IS_SAMPLE, ITEM_ID and
                    // COURSE_ID, which come from the intent extras.
                    bundle.putString("FEED_TYPE", "All")
                    bundle.putBoolean("FROM_COURSE_TAB", true)
                    bundle.putBoolean("IS_SAMPLE", isSample)
                    bundle.putString("CIRCLE_ID", "")
                    bundle.putString("ITEM_ID", itemId)
                    bundle.putString("COURSE_ID", courseId)
                    bundle.putString("DISCUSSION_TYPE", "")
                    bundle.putBoolean("IS_DOWNLOADED", false)
                    bundle.putBoolean("IS_VIDEO", true)
                    fragment.arguments = bundle

                }
                1 -> {
                    fragment = CourseDescriptionFragment()
                    val bundle = Bundle()
                    bundle.putSerializable("ITEM_DESCRIPTION", itemDescription)
                    bundle.putString("ITEM_ID", itemId)
                    bundle.putString("COURSE_ID", courseId)
                    bundle.putBoolean("IS_SAMPLE", isSample)
                    bundle.putBoolean("IS_ITEM_DOWNLOADED", itemDownloaded)
                    fragment.arguments = bundle

                }
            }
            return fragment!!
        }

        override fun getCount(): Int {
            return if (allowDiscussion) {
                2
            } else {
                1
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Mirrors the remap in getItem, so the only title left when discussion is off is the
            // description title.
            return if (allowDiscussion) {
                titles[position]
            } else {
                titles[1]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ExoPlayerBottomSectionBinding.inflate(inflater, container, false)

        // Throws ClassCastException if the host activity is not an ExoPlayerActivity.
        exoPlayerActivity = activity as ExoPlayerActivity

        readIntentExtras()

        // Returns binding.contentLayout rather than the binding root.
        return binding.contentLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These fields are readable from outside but can only be changed inside this class; their
     * defaults apply when the matching intent extras are missing.
     */
    var itemDownloaded: Boolean = false
        private set
    var allowDiscussion: Boolean = true
        private set



    var itemDescription: String? = ""
        private set
    var isSample: Boolean = false
        private set
    var courseId: String = ""
        private set
    var itemId: String = ""
        private set

    companion object CourseTabsFactory {

        @JvmStatic
        fun newInstance(): CourseTabsFragment {
            // Attaches an empty arguments bundle; onCreate reads nothing from it.
            val fragment = CourseTabsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
