package com.community.activities

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.attachments.CommunityDrawerFragment
import app.attachments.MessageFragment
import app.chat.binding.MainBinding
import app.chat.model.BlockedUserList
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.community.layouts.LayoutIds
import app.community.layouts.ViewIds
import app.community.util.BlockedUsersState
import app.community.util.ChannelAction
import app.community.util.ChannelsViewModel
import app.res.AppEmojiProvider
import app.utils.AppSession
import com.vanniktech.emoji.EmojiManager

/**
 * The community: a drawer with the user's groups and their channels (CommunityDrawerFragment) and
 * the open channel's messages (MessageFragment). Opened with "entityExternalId" (a course id) it
 * opens that group's first channel; from a notification its extras go on to the message screen.
 */
class MessageActivity : AppCompatActivity() {

    lateinit var binding: MainBinding
    private val viewModel: ChannelsViewModel by viewModels()
    private var blockedUsers: BlockedUserList? = null
    private var channel: ChannelModel? = null
    private val drawer get() = supportFragmentManager.findFragmentById(ViewIds.frame_drawer) as? CommunityDrawerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The message screen's emoji picker needs the emoji set installed.
        EmojiManager.install(AppEmojiProvider())
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_message)
        // The message frame of activity_message has no id of its own.
        binding.flContent.id = ViewIds.frame_container
        viewModel.viewState.observe(this) { state ->
            val blocked = state.blockedUsersState
            if (blocked is BlockedUsersState.BlockedUsersSuccess) blockedUsers = blocked.blockedUsersList
            // The drawer, which opens the first channel, comes once blocked users are known (as in ChannelListFragment).
            if (blocked !is BlockedUsersState.BlockedUsersIdle && drawer == null) supportFragmentManager.beginTransaction()
                .replace(ViewIds.frame_drawer, CommunityDrawerFragment.newInstance()).commitNow()
        }
        viewModel.process(ChannelAction.BlockedUsersRequested)
        binding.navNext.setOnClickListener { finish() }
        binding.navigationButton2.setOnClickListener { binding.drawerLayout.openDrawer(Gravity.START) }
        binding.navPrev.setOnClickListener { binding.drawerLayout.closeDrawer(Gravity.START) }
        binding.navigationButton.setOnClickListener { openDetails() }
        binding.cardTwo.setOnClickListener { openDetails() }
        // The audio room opens through the channel's own path, which hands in the signed-in member.
        binding.navBack.setOnClickListener {
            (supportFragmentManager.findFragmentById(ViewIds.frame_container) as? MessageFragment)?.onRecordClick()
        }
    }

    private fun openDetails() {
        channel?.let { startActivity(Intent(this, ChannelDetailsActivity::class.java).putExtra("CHANNEL", it)) }
    }

    /** The drawer's groups arrived: opens the course's group (or the first) at its first channel. */
    fun getInAppNotifications(groups: List<ChannelGroup>?) {
        if (channel != null) return
        val courseId = intent.getStringExtra("entityExternalId")
        val group = groups?.firstOrNull { courseId != null && (it.id == courseId || it.entityUuid == courseId) }
            ?: groups?.firstOrNull { !it.channels.isNullOrEmpty() } ?: return
        AppSession.selectGroup(group)
        openChannel(group, group.channels?.firstOrNull() ?: return)
    }

    /** Shows a channel's messages and marks it in the drawer. */
    fun openChannel(group: ChannelGroup, channel: ChannelModel) {
        this.channel = channel
        binding.toolbarTitle.text = "#" + channel.title.orEmpty().lowercase()
        binding.txtSubTitle.text = group.name
        binding.drawerLayout.closeDrawer(Gravity.START)
        drawer?.selectChannel(group, channel)
        val extras = if (intent.getBooleanExtra("IS_NOTIFICATION", false)) intent.extras else null
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.frame_container, MessageFragment.newInstance(group, channel, blockedUsers, extras)).commit()
    }
}
