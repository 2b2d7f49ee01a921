/*
 * Lists channel members and can append a single loading row at the end while more are fetched. The
 * placeholder is an empty MemberDetails added to the same list, and the hasPlaceholder flag makes
 * the last position render with the loader layout; removePlaceholder clears the flag and drops the
 * last element. Tapping a member opens ChannelMemberDialog for that member and the host activity's
 * channel.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.ChannelMemberDialog
import app.chat.binding.ChannelMemberBinding
import app.chat.binding.LoaderItemBinding
import app.chat.model.MemberDetails
import app.chat.model.Mention
import com.community.activities.ChannelDetailsActivity
import app.utils.ImageLoader

class MembersAdapter(private val activity: AppCompatActivity, private val membersList: ArrayList<MemberDetails>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "PastSessionAdapter"
    private val memberViewType = 0
    private val placeholderViewType = 1
    private var hasPlaceholder = false


    // add placeholder at last
    fun showPlaceholder() {
        // The flag is set before the insert so the insert notification already sees the last
        // position as the loader type.
        hasPlaceholder = true
        val placeholder = MemberDetails()
        addMember(placeholder)
    }

    fun getMember(i: Int): MemberDetails? {
        // Only a negative index yields null, as when the list is empty and size - 1 is -1; any
        // other index goes straight to the list.
        return if (i < 0) null else membersList[i]
    }

    // remove placeholder from the end
    fun removePlaceholder() {
        hasPlaceholder = false
        // Whatever sits last is removed, so this relies on the placeholder having been the most
        // recent addition.
        val index = membersList.size - 1
        val item = getMember(index)
        if (item != null) {
            membersList.remove(item)
            notifyItemRemoved(index)
        }
    }

    fun addMember(graphy: MemberDetails) {
        membersList.add(graphy)
        notifyItemInserted(membersList.size - 1)
    }

    override fun getItemCount(): Int {
        return membersList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the final position can be the loader, and only while the flag is set; with 5 rows
        // and a placeholder, position 4 is type 1 and positions 0 to 3 are type 0.
        return if (position == membersList.size - 1 && hasPlaceholder) placeholderViewType else memberViewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater: LayoutInflater = LayoutInflater.from(activity)
        if (viewType == placeholderViewType) {
            val binding = LoaderItemBinding.inflate(inflater, parent, false)
            return PlaceholderViewHolder(activity, binding)
        } else {
            val binding = ChannelMemberBinding.inflate(inflater, parent, false)
            return MemberViewHolder(activity, this, binding)
        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType: Int = holder.getItemViewType()
        if (viewType == placeholderViewType) {
            val fHolder = holder as PlaceholderViewHolder
            fHolder.bind()
        } else if (viewType == memberViewType) {
            val mHolder = holder as MemberViewHolder
            mHolder.bind(membersList[position], position)
        }
    }


    class MemberViewHolder(private val activity: AppCompatActivity, private val adapter: MembersAdapter, private val binding: ChannelMemberBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(memberDetails: MemberDetails, position: Int) {
            val member = memberDetails.member
            // When member is null, no image, name or click listener is set on the row.
            if (member != null) {
                ImageLoader.loadUserImage(binding.userImage, member.imageUrl)

                val firstName = member.firstName
                val lastName = member.lastName

                // Joins both names with a space when both are present, falls back to whichever one
                // is non-empty, and uses an empty string when neither is.
                val name =
                    if (!firstName.isNullOrEmpty() && !lastName.isNullOrEmpty())
                        "$firstName $lastName"
                    else if (!firstName.isNullOrEmpty())
                        firstName.toString()
                    else if (!lastName.isNullOrEmpty())
                        lastName.toString()
                    else ""

                binding.nameText.text = name

                itemView.setOnClickListener {
                    onMemberClick(member, it)
                }
            }

        }

        private fun onMemberClick(member: Mention, view: View) {
            // The cast requires the adapter to live in ChannelDetailsActivity; any other host
            // throws ClassCastException on tap.
            val sheetDialog = ChannelMemberDialog.newInstance(member, (activity as ChannelDetailsActivity).channel)
            sheetDialog.show((activity).supportFragmentManager, "tag_sheet_transaction_fragment")

        }
    }

}
