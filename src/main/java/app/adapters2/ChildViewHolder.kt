/*
 * Holds the view binding for one child row of an expandable list adapter.
 */
package app.adapters2

import app.chat.binding.ChildItemBinding

class ChildViewHolder(val binding:ChildItemBinding) : pokercc.android.expandablerecyclerview.ExpandableAdapter.ViewHolder(binding.root) {
}
