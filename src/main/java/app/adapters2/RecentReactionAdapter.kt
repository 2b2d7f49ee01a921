/*
 * Shows recent reactions as tappable text, followed by one extra trailing row that holds a more
 * button. Taps go to the RecentReactionListener. A reaction row passes its reaction string to
 * onReactionClicked, and the trailing row calls onAddEmojiClicked.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.chat.binding.ReactionBinding
import app.utils.AppSession

class RecentReactionAdapter(private val activity: AppCompatActivity, private val recentReactions:ArrayList<String>,private val recentReactionOnOnClick: RecentReactionListener): RecyclerView.Adapter<RecentReactionAdapter.RecentReactionViewHolder>() {
    private val logTag = "FreeSessionAdapter"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentReactionViewHolder {
        val binding =  ReactionBinding.inflate(LayoutInflater.from(activity),parent,false)
        return RecentReactionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecentReactionViewHolder, position: Int) {

        // The row whose index equals the list size is the extra one. With three reactions,
        // positions 0 to 2 show reactions and position 3 shows the button.
        if(position == recentReactions.size){
            // Each branch sets both views' visibility because a recycled holder may have shown the
            // other kind of row.
            holder.binding.reactionText.visibility = View.GONE
            holder.binding.moreButton.visibility = View.VISIBLE
            holder.binding.moreButton.setOnClickListener {
                recentReactionOnOnClick.onAddEmojiClicked()
            }
        }else{
            val reaction = recentReactions[position]
            holder.binding.reactionText.visibility = View.VISIBLE
            holder.binding.moreButton.visibility = View.GONE
            holder.binding.reactionText.text = AppSession.formatReaction(reaction)
            holder.binding.reactionText.setOnClickListener {
                recentReactionOnOnClick.onReactionClicked(reaction)
            }
        }
    }



    override fun getItemCount(): Int {
        // One more than the list size, so the button row exists even when there are no reactions.
        return recentReactions.size + 1
    }



    class RecentReactionViewHolder(val binding: ReactionBinding):RecyclerView.ViewHolder(binding.root)



}
