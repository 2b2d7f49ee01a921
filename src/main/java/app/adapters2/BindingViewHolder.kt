/*
 * Wraps a ChannelEntityBinding so ExpandableAdapter rows can reach their inflated views.
 */
package app.adapters2

import app.chat.binding.ChannelEntityBinding
import pokercc.android.expandablerecyclerview.ExpandableAdapter

class BindingViewHolder(val binding: ChannelEntityBinding) : ExpandableAdapter.ViewHolder(binding.root){

}
