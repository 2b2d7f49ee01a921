/*
 * Builds the library screen from organisation settings held in the session helper. onViewCreated
 * sets the title, then picks one of two layouts: a two-tab pager, or a frame holding
 * MyCoursesFragment together with the action row. It then wires the access-code, archive and
 * bookmark buttons to their activities. onResume shows or hides the access-code button on every
 * resume, not only when the view is first built. Both callbacks depend on the base class having
 * assigned mSessionUtility in onCreate, which the fragment lifecycle runs first.
 */
package app.membership

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ArchiveCoursesActivity
import com.galridex.reader.activity.RedeemCouponActivity
import com.galridex.reader.fragments.BookmarksActivity
import app.fragments.MyCoursesFragment
import app.adapters.LibraryPagerAdapter

class LibraryFragment : BaseFragment() {

    companion object Factory {
        /**
         * Takes no arguments and puts nothing in the fragment's arguments bundle.
         */
        fun create(): LibraryFragment = LibraryFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        // Defaults to true, so the button is visible when the organisation has no such setting.
        if (mSessionUtility.getOrganisationBoolean("accessCodeSupport", true)) {
            requireView().findViewById<AppCompatImageButton>(R.id.ib_access_code).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageButton>(R.id.ib_access_code).visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text =
            applicationLevel.getLocalizedString(R.string.library, "library")

        // With the left sidebar enabled the library is shown as tabs, otherwise as a single list
        if (mSessionUtility.getOrganisationFlag("UIConfig", "leftSidebar", false)) {
            requireView().findViewById<LinearLayoutCompat>(R.id.pager_container).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.frame_container).visibility = View.GONE
            // These fixed tab titles are handed to the pager adapter.
            val viewPagerListTwo = arrayListOf("Courses", "Live sessions")
            // childFragmentManager keeps the pager pages nested under this fragment's lifecycle.
            val adapterTwo = LibraryPagerAdapter(childFragmentManager, viewPagerListTwo)
            requireView().findViewById<ViewPager>(R.id.library_pager).adapter = adapterTwo
            // setupWithViewPager fills the tabs from the adapter's page titles and keeps tab
            // selection and pager position in step.
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(
                R.id.library_pager))
        } else {
            requireView().findViewById<LinearLayoutCompat>(R.id.pager_container).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.frame_container).visibility = View.VISIBLE
            // In the pager branch, ll_library_actions and ib_close keep whatever visibility the
            // layout gives them, because only this call sets them.
            showDefaultContent()
        }

        // The listeners are attached in both layouts, whichever branch ran.
        setupActionButtons()
    }

    private fun showDefaultContent() {
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).text =
            ApplicationLevel.getInstance().getLocalizedString(R.string.library, "library")
        // Sets the title text again and adds a start-side library icon with intrinsic bounds.
        requireView().findViewById<AppCompatTextView>(R.id.txt_title).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_bottom_library, 0, 0, 0)
        requireView().findViewById<AppCompatImageButton>(R.id.ib_close).visibility = View.GONE
        requireView().findViewById<LinearLayoutCompat>(R.id.ll_library_actions).visibility = View.VISIBLE
        // replace removes any fragment already in frame_container, such as one restored after
        // recreation, before adding a fresh MyCoursesFragment.
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, MyCoursesFragment())
            .commit()
    }

    private fun setupActionButtons() {
        requireView().findViewById<AppCompatImageButton>(R.id.ib_access_code).setOnClickListener {
            openRedeemCoupon()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ib_archive).setOnClickListener {
            openArchive()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ib_bookmark).setOnClickListener {
            openBookmarks()
        }
    }

    private fun openBookmarks() {
        // Each open method starts an explicit intent with no extras and leaves this fragment on
        // the back stack beneath the new activity.
        startActivity(Intent(requireActivity(), BookmarksActivity::class.java))
    }

    private fun openArchive() {
        startActivity(Intent(requireActivity(), ArchiveCoursesActivity::class.java))
    }

    private fun openRedeemCoupon() {
        startActivity(Intent(requireActivity(), RedeemCouponActivity::class.java))
    }
}
