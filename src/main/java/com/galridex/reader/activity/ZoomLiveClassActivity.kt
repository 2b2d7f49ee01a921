package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R

/**
 * A live class or live session held as a meeting. Once it is live, it joins the meeting in the
 * meeting module's conference screen with the meeting id and password it was started with, under
 * the user's first name; before that (or after the stream ended) it shows the class's pre- or post-live message.
 */
class ZoomLiveClassActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val live = intent.getBooleanExtra("IS_LIVE", false)
        val ended = intent.getBooleanExtra("IS_STREAM_ENDED", false)
        if (live && !ended && !intent.getStringExtra("ZOOM_MEETING_ID").isNullOrEmpty()) {
            startActivity(joinIntent())
            finish()
            return
        }
        setContentView(R.layout.activity_zoom_live_class)
        findViewById<TextView>(R.id.txt_title).text =
            intent.getStringExtra("ITEM_TITLE").takeUnless { it.isNullOrEmpty() } ?: intent.getStringExtra("TITLE")
        findViewById<TextView>(R.id.txt_message).text = when {
            ended -> intent.getStringExtra("POST_LIVE_MESSAGE")
            else -> intent.getStringExtra("PRE_LIVE_MESSAGE").takeUnless { it.isNullOrEmpty() }
                ?: getString(R.string.session_not_started, intent.getStringExtra("START_DATE") ?: "")
        }
    }

    /** The meeting module's conference screen joins the meeting these extras name. */
    private fun joinIntent(): Intent = Intent(this, ZmFoldableConfActivity::class.java)
        .putExtra("meetingNo", intent.getStringExtra("ZOOM_MEETING_ID"))
        .putExtra("password", intent.getStringExtra("ZOOM_PASSWORD"))
        .putExtra("screenName", ApplicationLevel.getInstance().prefs.getUserFirstName())
}
