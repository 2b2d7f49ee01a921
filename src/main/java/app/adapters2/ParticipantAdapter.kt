/*
 * Lists audio-room participants from the adapter's own mutable copy of the list.
 * removeParticipant, updateParticipant and addParticipant edit that copy by matching participant
 * id and then send the matching RecyclerView notification. Each bound row shows a name and profile
 * image parsed from the participant's JSON metadata. It also shows mic, muted and host-control
 * visibility, which depends on whether the viewer is host. Binding also registers a callback per
 * position on the hosting AudioRoomsActivity that reapplies those status icons to the row's holder
 * and participant.
 */
package app.adapters2

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.chat.model.Mention
import app.chat.binding.ParticipantItemBinding
import participant.Participant
import app.utils.AppSession
import app.utils.ImageLoader

import com.community.activities.AudioRoomsActivity
import com.google.gson.Gson

import org.json.JSONObject

class ParticipantAdapter constructor(private val activity: AppCompatActivity, private val items : List<Participant>,private val isHost: Boolean): RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder>() {
    /**
     * A separate list filled from the constructor argument, so adding or removing here leaves the
     * caller's list unchanged.
     */
    private val participants = arrayListOf<Participant>()
    init {
        participants.addAll(items)
    }
    /**
     * Returns the adapter's own list, not a copy, so a caller that changes it must also notify the
     * adapter.
     */
    val getParticipants: ArrayList<Participant>
        get() = participants

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        try {
            val item = participants[position]
            // Name and profile image are set only when metadata holds a userInfo object, parsed
            // into a Mention with Gson. Metadata that is not valid JSON throws; that is caught
            // here and the status icons are still applied for that row.
            try {
            if(JSONObject(item.metadata).has("userInfo")){

                val mentionUser = JSONObject(item.metadata).get("userInfo")
                Log.d("onBindViewHolder", "onBindViewHolder: "+mentionUser)
                val mentionObject = Gson().fromJson(mentionUser.toString(),
                    Mention::class.java)

                holder.binding.profileImage.visibility = View.VISIBLE
                holder.binding.initials.visibility = View.GONE

                if(mentionObject!=null){
                    holder.binding.name.text = AppSession.fullName(mentionObject)
                    //user profile image
                    ImageLoader.loadProfileImage(holder.binding.profileImage,mentionObject.profileImage,holder.binding.initials,AppSession.fullName(mentionObject),mentionObject.avatarColor)
                }
            } else {
                holder.binding.name.text = ""
                holder.binding.profileImage.visibility = View.INVISIBLE
                holder.binding.initials.visibility = View.GONE
            }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            applyStatusIcons(holder, item)

            (activity as AudioRoomsActivity).callbacks.put(position
            ) {

                // The callback closes over this holder and this participant object. It therefore
                // reflects changes to that object's fields, not a different object placed in the
                // list later.
                applyStatusIcons(holder, item)
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * For the host, a muted participant shows host controls and the muted icon, and an unmuted
     * local participant shows neither controls nor icons. Anyone else shows controls and the mic
     * icon. Muted is checked first, so a muted local participant still gets controls. For a
     * non-host only the controls are hidden, and the mic and muted icons keep whatever visibility
     * they already had.
     */
    private fun applyStatusIcons(holder: ParticipantViewHolder, item: Participant) {
        if (isHost) {
            if (item.isMuted) {
                holder.binding.hostControls.visibility = View.VISIBLE
                holder.binding.micIcon.visibility = View.GONE
                holder.binding.mutedIcon.visibility = View.VISIBLE
            } else if(item.isLocal){
                holder.binding.hostControls.visibility = View.GONE
                holder.binding.micIcon.visibility = View.GONE
                holder.binding.mutedIcon.visibility = View.GONE
            }else {
                holder.binding.hostControls.visibility = View.VISIBLE
                holder.binding.mutedIcon.visibility = View.GONE
                holder.binding.micIcon.visibility = View.VISIBLE
            }
        } else {
            holder.binding.hostControls.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ParticipantViewHolder {
        val binding = ParticipantItemBinding.inflate(LayoutInflater.from(activity),parent,false)
        return ParticipantViewHolder(binding)
    }

    fun removeParticipant(item:Participant){
        // Removes the first row whose id matches; an id not in the list is ignored.
        val index = participants.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            participants.removeAt(index)
            notifyItemRemoved(index)
        }
    }
    fun updateParticipant(item: Participant){
        val index = participants.indexOfFirst { it.id == item.id }

       if (index >= 0) {
            // Replaces in place so the row keeps its position and only that row is rebound.
            participants.removeAt(index)
           participants.add(index,item)
           notifyItemChanged(index)
        }
    }
    fun addParticipant(item:Participant){
        // A participant whose id is already listed is ignored, so no id is added twice. A new one
        // is appended, which makes the inserted index size minus one.
        val index = participants.indexOfFirst { it.id == item.id }
        if (index < 0) {
            participants.add(item)
            if(!item.isLocal){
            }
            notifyItemInserted(participants.size-1)
        }
    }

    override fun getItemCount(): Int {
       return participants.size
    }

    class ParticipantViewHolder(val binding: ParticipantItemBinding): RecyclerView.ViewHolder(binding.root){}


}
