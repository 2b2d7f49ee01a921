/*
 * Lets the user report a post, a comment or a member, choosing a reason from a fixed string-array
 * list. onCreate reads three flags from the intent and checks them in that order; the first true
 * one sets the title, description and submit handler. If none is true, the submit button gets no
 * handler. Each handler checks that a reason is selected and that the target id extra is present.
 * It then starts the matching background task on the thread-pool executor.
 */
package com.galridex.reader.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.galridex.kautilya.reader.R
import com.galridex.reader.home.activities.BaseActivity
import app.ids.ViewIds
import app.adapters.ReportReasonAdapter
import app.util.CommentReportTask
import app.util.ReportAbuseTask
import app.util.ReportUserTask

class ReportBlockActivity : BaseActivity() {

    /**
     * The click handlers read selectedReason from this adapter.
     */
    private var reasonAdapter: ReportReasonAdapter? = null
    private var isReportPost = false
    private var isReportComment = false
    private var isReportUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_report_and_block)

        isReportPost = intent.getBooleanExtra("IS_REPORT_POST", false)
        isReportComment = intent.getBooleanExtra("IS_REPORT_COMMENT", false)
        isReportUser = intent.getBooleanExtra("IS_REPORT_USER", false)

        findViewById<AppCompatImageButton>(ViewIds.ib_close).setOnClickListener { finish() }

        when {
            // If several flags are true, post takes precedence over comment, and comment over
            // user.
            isReportPost -> {
                findViewById<AppCompatTextView>(ViewIds.txt_title).text = mApp.getSpString(R.string.report_post,"report_post")
                findViewById<AppCompatTextView>(ViewIds.txt_description).text = mApp.getSpString(R.string.report_post_description,"report_post_description")
                findViewById<MaterialButton>(ViewIds.btn_submit).apply {
                    text = mApp.getSpString(R.string.report_post,"report_post")
                    setOnClickListener(::onReportPostClick)
                }
            }
            isReportComment -> {
                findViewById<AppCompatTextView>(ViewIds.txt_title).text = getString(R.string.report_comment)
                findViewById<AppCompatTextView>(ViewIds.txt_description).text = getString(R.string.report_comment_description)
                findViewById<MaterialButton>(ViewIds.btn_submit).apply {
                    text = mApp.getSpString(R.string.report_comment,"report_comment")
                    setOnClickListener(::onReportCommentClick)
                }
            }
            isReportUser -> {
                findViewById<AppCompatTextView>(ViewIds.txt_title).text = mApp.getSpString(R.string.report_an_issue,"report_an_issue")
                findViewById<AppCompatTextView>(ViewIds.txt_description).text = mApp.getSpString(R.string.report_member_reason,"report_member_reason")
                findViewById<MaterialButton>(ViewIds.btn_submit).apply {
                    text = mApp.getSpString(R.string.report_member,"report_member")
                    setOnClickListener(::onReportUserClick)
                }
            }
        }

        // The reasons come from the report_reasons string array, and the adapter receives this
        // activity as its context.
        reasonAdapter = ReportReasonAdapter(
            this,
            resources.getStringArray(R.array.report_reasons)
        )
        findViewById<RecyclerView>(ViewIds.rv_report_block).adapter = reasonAdapter
    }

    /**
     * Enables or disables the submit button and switches its tint between the primary color and
     * the disabled color to match.
     */
    fun setSubmitEnabled(enabled: Boolean) {
        findViewById<MaterialButton>(ViewIds.btn_submit).apply {
            isEnabled = enabled
            backgroundTintList = ContextCompat.getColorStateList(
                this@ReportBlockActivity,
                if (enabled) us.zoom.videomeetings.R.color.colorPrimary else R.color.colorDisabled
            )
        }
    }

    private fun onReportPostClick(view: View) {
        val reason = reasonAdapter?.selectedReason
        // If no reason is selected, a toast is shown and nothing is sent.
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.please_select_reason), Toast.LENGTH_LONG).show()
            return
        }

        val feedId = intent.getStringExtra("FEED_ID")
        // Without a FEED_ID nothing is sent and no message is shown. COURSE_ID may be null.
        if (!feedId.isNullOrEmpty()) {
            val courseId = intent.getStringExtra("COURSE_ID")
            submitPostReport(feedId, courseId, reason)
        }
    }

    private fun onReportCommentClick(view: View) {
        val reason = reasonAdapter?.selectedReason
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.please_select_reason), Toast.LENGTH_LONG).show()
            return
        }

        val commentId = intent.getStringExtra("COMMENT_ID")
        // Only COMMENT_ID is required; FEED_ID is passed on even when it is null.
        if (!commentId.isNullOrEmpty()) {
            val feedId = intent.getStringExtra("FEED_ID")
            submitCommentReport(feedId, commentId, reason)
        }
    }

    private fun onReportUserClick(view: View) {
        val reason = reasonAdapter?.selectedReason
        if (reason.isNullOrEmpty()) {
            Toast.makeText(this, "Please select a reason", Toast.LENGTH_LONG).show()
            return
        }

        // The member id is read from the userID extra.
        val userId = intent.getStringExtra("userID")
        if (!userId.isNullOrEmpty()) {
            val courseId = intent.getStringExtra("COURSE_ID")
            submitUserReport(userId, courseId, reason)
        }
    }

    private fun submitPostReport(feedId: String?, courseId: String?, reason: String?) {
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor. The task receives its arguments as feedId,
        // courseId, reason.
        ReportAbuseTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedId, courseId, reason)
    }

    private fun submitCommentReport(feedId: String?, commentId: String?, reason: String?) {
        // The comment task receives commentId first, then feedId, then reason, which differs from
        // this method's parameter order.
        CommentReportTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentId, feedId, reason)
    }

    private fun submitUserReport(userId: String?, courseId: String?, reason: String?) {
        // The user task receives userId, courseId and reason, in that order.
        ReportUserTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, courseId, reason)
    }
}
