/*
 * Holds the loader row shown at the end of a member list; its bind sets nothing.
 */
package app.adapters2

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.chat.binding.LoaderItemBinding

class PlaceholderViewHolder(private val activity: Context, private val binding: LoaderItemBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind() {

    }
}
