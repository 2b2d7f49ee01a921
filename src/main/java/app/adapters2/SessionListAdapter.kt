/*
 * Lists suggestion strings inside a SuggestionsBottomSheet. Tapping one closes the sheet, puts the
 * string into the fragment's message input and hides the fragment's horizontal scroll row.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.attachments.SuggestionsBottomSheet
import app.chat.binding.SessionItemBinding

class SessionListAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val dialogFragment: SuggestionsBottomSheet,
    private val sessions: ArrayList<String>
) : RecyclerView.Adapter<SessionListAdapter.SessionViewHolder>() {

    private val logTag = "TorvoBexLiveUpcomingAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val binding = SessionItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return SessionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val currentSession = sessions[position]

        holder.binding.sessionText.text = currentSession
        // The listener is on sessionText only, so a tap elsewhere in the row does nothing.
        holder.binding.sessionText.setOnClickListener { onSessionClick(it, currentSession) }

    }

    /**
     * The fragment's binding must be non-null when the tap happens: the !! throws a
     * NullPointerException if the binding is null, and this happens after the sheet has already
     * been dismissed.
     */
    private fun onSessionClick(view: View, session: String){
        dialogFragment.dismiss()
        // setText replaces whatever the user had typed with the whole suggestion.
        messageFragment.binding?.messageInput!!.setText(session)
        messageFragment.binding?.scrollHorizontal!!.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return sessions.size
    }

    class SessionViewHolder(val binding: SessionItemBinding)
        : RecyclerView.ViewHolder(binding.root)

}
