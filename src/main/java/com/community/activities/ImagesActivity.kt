/*
 * Displays a swipeable full-screen viewer for the image assets passed in the intent, starting at
 * the given position, with the sender's name, avatar and message time shown above it. Non-image
 * assets are filtered out before the pager adapter receives the list, so POSITION indexes the
 * filtered list, not the original one. The back button closes the viewer, and the next and
 * previous buttons move the pager by one page. Closing logs a photo-viewed event.
 */
package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import app.adapters2.ImagesPagerAdapter
import app.chat.binding.ViewerBinding
import app.chat.model.Asset
import app.chat.model.Message2
import com.galridex.kautilya.reader.R
import time.RelativeTime
import app.utils.Analytics
import app.utils.AssetFilter
import app.utils.ImageLoader
import app.utils.displayName
import app.utils.formatTime
import app.utils.initialize
import app.utils.toDateTime

class ImagesActivity : AppCompatActivity() {

    lateinit var binding: ViewerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary95)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.activity_images
        )
        initialize(this)
        // If the ASSETS extra is missing, mList is null, and that null is handed to the adapter.
        val mList = intent.getParcelableArrayListExtra<Asset>("ASSETS")?.filter {
            AssetFilter.isImage(it.type)
        }
        binding.viewPagerMain.adapter = ImagesPagerAdapter(this, mList)
        binding.viewPagerMain.currentItem = intent.getIntExtra("POSITION", 0)
        binding.viewPagerMain.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {})
        val message = intent.getParcelableExtra<Message2>("MESSAGE")
        binding.txtTime.text = message?.createdAt?.let {
            RelativeTime.format(it.toDateTime()!!.time)
        }
        binding.txtName.text = message?.user?.displayName()
        ImageLoader.loadAvatar(
            binding.ivUser,
            message?.user?.imageUrl,
            binding.txtInitials,
            message?.user.displayName(),
            message?.user?.avatarColor
        )
        // Overwrites the relative time set above with the formatted message time
        binding.txtTime.text = message?.createdAt.formatTime()
        binding.ibBack.setOnClickListener {
            finish()
        }
        // These change currentItem by one from wherever the user has swiped to. ViewPager keeps
        // the index within its page range.
        binding.ibNext.setOnClickListener {
            binding.viewPagerMain.currentItem++
        }
        binding.ibPrev.setOnClickListener {
            binding.viewPagerMain.currentItem--
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Analytics.logMediaViewed("photo")
    }
}
