/*
 * Shows a course's contents in one list, either as a table of contents or as the package's book
 * items, depending on the IS_PACKAGE_COURSE extra. onCreate inflates the binding, then init reads
 * the intent and fills the fields for the chosen mode. init then configures rvCourseToc through
 * setupPackageList or setupCourseToc. The share button shares the deep link when there is one, and
 * otherwise a store URL built from the course web path.
 */
package com.galridex.reader.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.paytm.pgsdk.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.CourseTocParent
import com.galridex.reader.home.activities.BaseActivity
import app.adapters.CourseTocAdapter
import app.util.ShareHelper
import app.util.AnalyticsTracker
import app.torvobex.BookListAdapter2
import app.ui.binding.CourseModulesDetailBinding

class CourseModulesDetailActivity : BaseActivity() {
    /**
     * isSample, sampleSections, courseId and tocItems are read from the intent only in
     * table-of-contents mode. packageItems and openCourseItem are read only in package mode.
     */
    private var isSample = false
    private var sampleSections: String = ""
    private var courseId: String = ""
    lateinit var binding: CourseModulesDetailBinding
    private var deepLink: String = ""
    private var courseWebUrl: String = ""

    private var tocItems: ArrayList<CourseTocParent>? = null
    private var packageItems: ArrayList<BookEntity> = ArrayList()
    private var isPackageCourse: Boolean = false
    private var openCourseItem: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyScreenSecurity()
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        binding = CourseModulesDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * tocItems is asserted non-null, so COURSE_TOC_ITEMS must be in the intent in this mode.
     */
    private fun setupCourseToc() {
        binding.rvCourseToc.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvCourseToc.isNestedScrollingEnabled = false
        val courseTocAdapter = CourseTocAdapter(
            this,
            courseId,
            tocItems!!,
            false,
            isSample,
            sampleSections
        )
        binding.rvCourseToc.adapter = courseTocAdapter
    }

    private fun setupPackageList() {
        val layoutManager = WrapContentLinearLayoutManager(this)
        // Items are tagged with the course_landing_page source and vertical orientation for
        // analytics.
        val analyticsObject = AnalyticsTracker
            .buildSourceProperties("course_landing_page", "", false, orientation = "vertical")

        val adapter = BookListAdapter2(this, packageItems, true, true, analyticsObject)
        adapter.setOpenCourseItem(openCourseItem)
        binding.rvCourseToc.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
        binding.rvCourseToc.isNestedScrollingEnabled = false
    }

    private fun init() {
        // DEEP_LINK and COURSE_WEB_URL are asserted non-null, so both are required in either mode.
        // An empty string is allowed and only affects sharing.
        deepLink = intent.getStringExtra("DEEP_LINK")!!
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")!!
        isPackageCourse = intent.getBooleanExtra("IS_PACKAGE_COURSE", false)

        if (isPackageCourse) {
            openCourseItem = intent.getBooleanExtra("OPEN_COURSE_ITEM", false)
            // The cast assumes PACKAGE_ITEMS is present and holds a serialized ArrayList of
            // BookEntity.
            packageItems = intent.getSerializableExtra("PACKAGE_ITEMS") as ArrayList<BookEntity>
            setupPackageList()
        } else {
            tocItems = intent.getSerializableExtra("COURSE_TOC_ITEMS") as ArrayList<CourseTocParent>?
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            // SAMPLE_SECTIONS and COURSE_ID are asserted non-null, so both are required in
            // table-of-contents mode.
            sampleSections = intent.getStringExtra("SAMPLE_SECTIONS")!!
            courseId = intent.getStringExtra("COURSE_ID")!!
            setupCourseToc()
        }

        binding.back.setOnClickListener { onBackPressed() }

        binding.shareIcon.setOnClickListener {
            if (deepLink.isNotEmpty()) {
                ShareHelper().share(this, deepLink)
            } else if (courseWebUrl.isNotEmpty()) {
                val shareUrl = "https://${sessionUtility.getDomainName()}/s/store/courses/description/$courseWebUrl"
                ShareHelper().share(this, shareUrl)
            }
        }
    }
}
