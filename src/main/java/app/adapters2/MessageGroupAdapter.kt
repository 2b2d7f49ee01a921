package app.adapters2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.chat.binding.ChannelEntityBinding
import app.chat.binding.ChildItemBinding
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.community.layouts.ColorIds
import app.community.layouts.DrawableIds
import app.community.layouts.FontIds
import com.community.activities.MessageActivity
import pokercc.android.expandablerecyclerview.ExpandableAdapter
import androidx.core.content.res.ResourcesCompat
import app.utils.Analytics
import app.utils.AppSession

/**
 * Channels are shown grouped under headers. The open channel is tracked by group index plus
 * channel id, so the same id under another group is never marked as selected.
 */
class MessageGroupAdapter(
    private val activity: Activity,
    val items: MutableList<ChannelGroup>
) : ExpandableAdapter<ExpandableAdapter.ViewHolder>() {

    /**
     * Together with keyword, this identifies the open channel. Both are set only by a channel
     * click, and both start as group 0 with an empty keyword.
     */
    var selectedPosition = 0
    /**
     * Holds the selected channel's id as text, compared against each channel id.
     */
    var keyword = ""

    // ---------------------------
    // Parent
    // ---------------------------
    override fun getGroupCount(): Int = items.size

    /**
     * A group whose channel list is null counts as having no children.
     */
    override fun getChildCount(i: Int): Int {
        return items[i].channels?.size ?: 0
    }

    override fun onCreateGroupViewHolder(viewGroup: ViewGroup, i: Int): ExpandableAdapter.ViewHolder {
        val binding = ChannelEntityBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return BindingViewHolder(binding)
    }

    override fun onBindGroupViewHolder(
        holder: ExpandableAdapter.ViewHolder,
        groupPosition: Int,
        expanded: Boolean,
        payloads: List<Any>
    ) {
        val holder = holder as BindingViewHolder

        // When payloads are present nothing is rebound, and the header keeps its current arrow and
        // style.
        if (payloads.isEmpty()) {

            // -180 when expanded matches the end value animated in onGroupViewHolderExpandChange, so a
            // full rebind lands on the same angle.
            holder.binding.arrowIcon.rotation = if (expanded) -180f else 0f

            holder.binding.entityText.text = items[groupPosition].name

            updateArrowState(groupPosition, expanded, holder)
        }
    }

    override fun onGroupViewHolderExpandChange(
        holder: ExpandableAdapter.ViewHolder,
        groupPosition: Int,
        duration: Long,
        expanded: Boolean
    ) {
        val holder = holder as BindingViewHolder

        holder.binding.arrowIcon
            .animate()
            .setDuration(duration)
            .rotation(if (expanded) -180f else 0f)
            .start()

        // The style changes at the start of the animation rather than the end. An expanded header
        // never shows the unread dot.
        updateArrowState(groupPosition, expanded, holder)

        // Only expanding changes the session's group; collapsing leaves the selection as it was.
        if (expanded) {
            AppSession.selectGroup(items[groupPosition])
        }

        Analytics.logGroupToggle(
            groupPosition,
            items[groupPosition].name,
            AppSession.typeName(items[groupPosition].type),
            if (expanded) "expanded" else "collapsed"
        )
    }

    // ---------------------------
    // Child
    // ---------------------------
    override fun onCreateChildViewHolder(viewGroup: ViewGroup, i: Int): ExpandableAdapter.ViewHolder {
        val binding = ChildItemBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return ChildViewHolder(binding)
    }

    override fun onBindChildViewHolder(holder: ExpandableAdapter.ViewHolder, groupPosition: Int, childPosition: Int, payloads: List<Any>) {
        val holder = holder as ChildViewHolder

        val channel = items[groupPosition].channels?.get(childPosition)

        // Fonts and colours are looked up again on every bind.
        val fontSemiBold = ResourcesCompat.getFont(activity, FontIds.inter_semibold_600)
        val fontRegular = ResourcesCompat.getFont(activity, FontIds.inter_regular_400)
        val colorOn = ContextCompat.getColor(activity, ColorIds.colorNeutral20)
        val colorOff = ContextCompat.getColor(activity, ColorIds.colorNeutral40)
        val colorSelected = ContextCompat.getColor(activity, ColorIds.colorPrimary90)
        // A channel is bold if it has unread messages or mentions, or if it is the selected
        // channel in the selected group.
        val highlighted = isHighlighted(channel!!, childPosition, groupPosition)

        if (highlighted) {
            holder.binding.channelText.typeface = fontSemiBold
            holder.binding.channelText.setTextColor(colorOn)
        } else {
            holder.binding.channelText.typeface = fontRegular
            holder.binding.channelText.setTextColor(colorOff)
        }

        // Both the id and the group index must match, so a channel with the same id in another
        // group is not highlighted.
        if (channel.id.equals(keyword) && groupPosition == selectedPosition) {
            holder.binding.container.setBackgroundColor(colorSelected)
            holder.binding.container.setBackgroundResource(DrawableIds.shape_rounded_small)
        } else {
            // Resource 0 clears the background so a recycled row does not keep a previous
            // highlight.
            holder.binding.container.setBackgroundResource(0)
        }

        // A count of zero or less hides the badge.
        val unread = channel.unreadCount
        if (unread > 0) {
            holder.binding.countText.text = unread.toString()
            holder.binding.countText.visibility = android.view.View.VISIBLE
        } else {
            holder.binding.countText.visibility = android.view.View.GONE
        }

        holder.binding.channelText.text =
            "#" + channel.name?.lowercase()

        // The listener captures this bind's group index and channel, and is replaced on every
        // rebind.
        holder.binding.root.setOnClickListener {
            onItemClick(groupPosition, channel, it)
        }
    }

    // ---------------------------
    // Child Click
    // ---------------------------
    private fun onItemClick(position: Int, channel: ChannelModel, view: View) {
        // The session is updated before the activity is cast to MessageActivity, which must host
        // this adapter, and opens the channel. The analytics call then reads the group and channel
        // back from the session.
        AppSession.selectGroup(items[position])
        AppSession.selectChannel(channel)

        keyword = channel.id.toString()
        selectedPosition = position

        // Counts are cleared locally so the row drops its bold text and badge on the refresh
        // below.
        channel.updateUnread(0)
        channel.updateMentions(0)

        (activity as MessageActivity).openChannel(items[position], channel)

        Analytics.logChannelOpen(
            AppSession.selectedGroup()?.name,
            AppSession.typeName(AppSession.selectedGroup()?.type),
            AppSession.selectedChannel()?.id,
            AppSession.selectedChannel()?.name,
            AppSession.channelLabel(AppSession.selectedChannel())
        )

        // A full refresh is needed because the previously highlighted row may sit in another
        // group.
        notifyDataSetChanged()
    }

    // ---------------------------
    // Helpers
    // ---------------------------
    private fun isHighlighted(
        channel: ChannelModel,
        childIndex: Int,
        groupIndex: Int
    ): Boolean {
        return channel.unreadCount > 0 ||
                channel.mentionCount > 0 ||
                (channel.id.equals(keyword) &&
                        groupIndex == selectedPosition)
    }

    /**
     * A group with a null channel list counts as having nothing unread.
     */
    private fun hasUnread(group: ChannelGroup): Boolean {
        return group.channels?.any {
            it.unreadCount > 0 || it.mentionCount > 0
        } ?: false
    }

    private fun updateArrowState(
        position: Int,
        expanded: Boolean,
        holder: BindingViewHolder
    ) {
        val group = items[position]
        val unread = hasUnread(group)

        val fontSemiBold = ResourcesCompat.getFont(activity, FontIds.inter_semibold_600)
        val fontRegular = ResourcesCompat.getFont(activity, FontIds.inter_regular_400)
        val colorOn = ContextCompat.getColor(activity, ColorIds.colorNeutral20)
        val colorOff = ContextCompat.getColor(activity, ColorIds.colorNeutral40)

        // The dot and bold name appear only on collapsed groups with unread messages or mentions.
        // Once expanded, each channel shows its own state.
        if (!expanded && unread) {
            holder.binding.unreadIcon.visibility = android.view.View.VISIBLE
            holder.binding.entityText.typeface = fontSemiBold
            holder.binding.entityText.setTextColor(colorOn)
        } else {
            holder.binding.unreadIcon.visibility = android.view.View.INVISIBLE
            holder.binding.entityText.typeface = fontRegular
            holder.binding.entityText.setTextColor(colorOff)
        }
    }
}
