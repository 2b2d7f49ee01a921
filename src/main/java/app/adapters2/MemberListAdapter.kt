/*
 * Shows mention suggestions and sends a tapped one to the fragment's mentionsFragment. An entry
 * whose command starts with "@channel" or "@here" appears as a broadcast row with a fixed
 * subtitle. Every other entry appears as a member row with a display name and an avatar. The list
 * is the caller's ArrayList, exposed as a public val, and clear and addAll change it in place,
 * then redraw every row.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.chat.binding.MentionItemBinding
import app.chat.model.Mention
import app.utils.AppSession
import app.utils.ImageLoader

class MemberListAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    val members: ArrayList<Mention>
) : RecyclerView.Adapter<MemberListAdapter.MemberViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        return MemberViewHolder(MentionItemBinding.inflate(LayoutInflater.from(activity),parent,false))
    }

    override fun getItemCount(): Int {
        return members.size
    }


    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val currentMember = members[position]

        // The prefix test also matches longer commands such as "@channelfoo", and such a command
        // is shown exactly as it was typed.
        if(currentMember.command.startsWith("@channel")){
            holder.binding.cardAvatar.visibility = View.VISIBLE
            holder.binding.txtSubtitle.visibility = View.VISIBLE
            holder.binding.cardContainer.visibility = View.GONE
            holder.binding.txtUsername.text = currentMember.command
            holder.binding.txtSubtitle.text = "notify everyone on this channel"
        } else if(currentMember.command.startsWith("@here")){
            holder.binding.cardAvatar.visibility = View.VISIBLE
            holder.binding.txtSubtitle.visibility = View.VISIBLE
            holder.binding.cardContainer.visibility = View.GONE
            holder.binding.txtUsername.text = currentMember.command
            holder.binding.txtSubtitle.text = "notify everyone who is online"
        } else {
            // A member row reverses what a broadcast row does: it hides cardAvatar and the
            // subtitle and shows cardContainer with the image avatar.
            holder.binding.cardAvatar.visibility = View.GONE
            holder.binding.txtSubtitle.visibility = View.GONE
            holder.binding.imageAvatar.visibility = View.VISIBLE
            holder.binding.cardContainer.visibility = View.VISIBLE
            holder.binding.txtUsername.text = AppSession.getDisplayName(currentMember)
            holder.binding.imageAvatar.visibility = View.VISIBLE
            // txtName starts hidden here and is passed to loadAvatar together with the display
            // name and the avatar color.
            holder.binding.txtName.visibility = View.GONE


            ImageLoader.loadAvatar(
                holder.binding.imageAvatar,
                currentMember.imageUrl,
                holder.binding.txtName,
                AppSession.getDisplayName(currentMember),
                currentMember.avatarColor
            )
        }

        // The click lambda captures the Mention bound now, so a later change to the list does not
        // alter what this row sends until it is bound again.
        holder.itemView.setOnClickListener { onItemClick(it, currentMember) }

    }

    private fun onItemClick(view: View, member: Mention){
        // If mentionsFragment is null, the tap does nothing.
        messageFragment.mentionsFragment?.onMentionSelected(member)
    }

    /**
     * notifyDataSetChanged redraws every row because no positions for the change are given.
     */
    fun clear(){
        members.clear()
        notifyDataSetChanged()
    }

    /**
     * addAll adds to the end of the current list, so to replace the suggestions, call clear first,
     * which causes two full redraws.
     */
    fun addAll(newGraphyList: List<Mention>){
        members.addAll(newGraphyList)
        notifyDataSetChanged()
    }

    class MemberViewHolder(val binding: MentionItemBinding)
        : RecyclerView.ViewHolder(binding.root){

    }

}
