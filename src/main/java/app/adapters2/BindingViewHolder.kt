package app.adapters2

import app.chat.binding.ChannelEntityBinding
import pokercc.android.expandablerecyclerview.a_2

/**
 * The base holder receives binding.root as its item view.
 */
class BindingViewHolder(val binding: ChannelEntityBinding) : a_2.d_2(binding.root){

}
