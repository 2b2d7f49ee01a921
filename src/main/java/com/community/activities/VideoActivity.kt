/*
 * Plays a video from the RESOURCE_LINK extra in a VideoView with standard media controls, hiding
 * the progress bar once the player is prepared and closing when the surrounding card is tapped.
 */
package com.community.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.chat.binding.VideoBinding
import com.galridex.kautilya.reader.R
import app.utils.Analytics
import app.utils.initialize

class VideoActivity : AppCompatActivity() {

    lateinit var binding: VideoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_video
        )
        initialize(this)
        binding.videoView.setMediaController(MediaController(this))
        binding.videoView.setVideoURI(
            Uri.parse(
                intent.getStringExtra("RESOURCE_LINK")
            )
        )
        binding.videoView.requestFocus()
        binding.videoView.start()
        binding.videoView.setOnPreparedListener {
            binding.progressBar.visibility = View.GONE
        }
        binding.cardContainer.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A video-viewed analytics event is logged only when the launcher did not set
        // IS_FROM_COURSES. Only the extra's presence is checked, never its value.
        if (intent.hasExtra("IS_FROM_COURSES").not()) Analytics.logMediaViewed("video")
    }

}
