package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R

/**
 * A live class or live session held as a meeting. Once it is live, it joins the meeting in the
 * meeting module's conference screen with the meeting id, password and SDK key it was started
 * with; before that (or after the stream ended) it shows the class's pre- or post-live message.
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

    /** The conference screen is named, not linked, so this screen does not wait on the meeting module's build. */
    private fun joinIntent(): Intent = Intent().setClassName(this, CONFERENCE_SCREEN)
        .putExtra("meetingNo", intent.getStringExtra("ZOOM_MEETING_ID"))
        .putExtra("password", intent.getStringExtra("ZOOM_PASSWORD"))
        .putExtra("sdkKey", intent.getStringExtra("KEY"))
        .putExtra("jwtToken", intent.getStringExtra("ZOOM_JWT_TOKEN"))
        .putExtra("screenName", ApplicationLevel.getInstance().prefs.getUserFirstName())
        .putExtra("itemId", intent.getStringExtra("ITEM_ID"))

    companion object {
        const val CONFERENCE_SCREEN = "com.belrozo.videobox.conference.ui.ZmFoldableConfActivity"
    }
}
