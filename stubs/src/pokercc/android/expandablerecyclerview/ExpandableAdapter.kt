// Stand-in for the ExpandableRecyclerView library's adapter (not served): groups with children in one
// list, a group's children shown while it is expanded.
package pokercc.android.expandablerecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class ExpandableAdapter<VH : ExpandableAdapter.ViewHolder> : RecyclerView.Adapter<VH>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val expanded = HashSet<Int>()

    /** Number of groups. */
    abstract fun getGroupCount(): Int

    /** Number of children of group i. */
    abstract fun getChildCount(i: Int): Int

    /** Creates a group holder. */
    abstract fun onCreateGroupViewHolder(viewGroup: ViewGroup, i: Int): VH

    /** Binds a group holder. */
    abstract fun onBindGroupViewHolder(holder: VH, groupPosition: Int, expanded: Boolean, payloads: List<Any>)

    /** Animates a group holder that is expanding or collapsing. */
    abstract fun onGroupViewHolderExpandChange(holder: VH, groupPosition: Int, duration: Long, expanded: Boolean)

    /** Creates a child holder. */
    abstract fun onCreateChildViewHolder(viewGroup: ViewGroup, i: Int): VH

    /** Binds a child holder. */
    abstract fun onBindChildViewHolder(holder: VH, groupPosition: Int, childPosition: Int, payloads: List<Any>)

    /** Group and child (-1 for the group's own row) at an adapter position. */
    private fun locate(position: Int): Pair<Int, Int> {
        var p = position
        for (g in 0 until getGroupCount()) {
            if (p == 0) return g to -1
            p--
            val n = if (g in expanded) getChildCount(g) else 0
            if (p < n) return g to p
            p -= n
        }
        throw IndexOutOfBoundsException("position $position")
    }

    private fun groupAdapterPosition(group: Int): Int =
        (0 until group).sumOf { 1 + if (it in expanded) getChildCount(it) else 0 }

    /** Expands group i (its children come into the list). */
    fun expandGroup(i: Int, animate: Boolean) {
        if (!expanded.add(i)) return
        notifyDataSetChanged()
    }

    /** The group at i changed: rebinds it (and its children while expanded) with the payload. */
    fun notifyGroupChange(i: Int, payload: Any?) {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = (0 until getGroupCount()).sumOf { 1 + if (it in expanded) getChildCount(it) else 0 }

    override fun getItemViewType(position: Int): Int = if (locate(position).second < 0) GROUP else CHILD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        if (viewType == GROUP) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        val (group, child) = locate(position)
        if (child >= 0) {
            onBindChildViewHolder(holder, group, child, payloads)
            return
        }
        onBindGroupViewHolder(holder, group, group in expanded, payloads)
        holder.itemView.setOnClickListener {
            val g = locate(holder.bindingAdapterPosition).first
            val open = g !in expanded
            if (open) expanded.add(g) else expanded.remove(g)
            onGroupViewHolderExpandChange(holder, g, 300L, open)
            val first = groupAdapterPosition(g) + 1
            if (open) notifyItemRangeInserted(first, getChildCount(g)) else notifyItemRangeRemoved(first, getChildCount(g))
        }
    }

    companion object {
        private const val GROUP = 1
        private const val CHILD = 2
    }
}
