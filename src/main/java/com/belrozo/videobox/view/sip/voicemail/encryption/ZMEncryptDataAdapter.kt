/*
 * Shows a list in which identity items become checkbox rows and every other item becomes a text
 * row. A set holds the identity items the user has checked, and each toggle is reported to the
 * listener. setData replaces the list and empties the selection. setSelectionEnabled turns the
 * checkboxes on or off and redraws every row.
 */
package com.belrozo.videobox.view.sip.voicemail.encryption

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import us.zoom.proguard.EncryptDataIdentityItem
import us.zoom.proguard.EncryptDataItem

/** The encrypted-data items of a page; identity items can be selected while selection is enabled. */
class ZMEncryptDataAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<EncryptDataItem> = emptyList()
    private var selectionEnabled = true
    private var listener: ((EncryptDataIdentityItem, Boolean) -> Unit)? = null
    /**
     * Membership uses the items' equality, so an equal item in new data reads as selected only
     * until setData clears the set.
     */
    private val selectedItems = mutableSetOf<EncryptDataIdentityItem>()

    fun setOnSelectionChangedListener(listener: (EncryptDataIdentityItem, Boolean) -> Unit) {
        this.listener = listener
    }

    fun setData(list: List<EncryptDataItem>) {
        items = list
        selectedItems.clear()
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        notifyDataSetChanged()
    }

    /**
     * 1 for identity items and 0 for the rest; onCreateViewHolder relies on the same numbers.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is EncryptDataIdentityItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == 1) CheckBox(context) else TextView(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (item is EncryptDataIdentityItem && view is CheckBox) {
            // Detached before isChecked is set, so a recycled row's old listener does not fire and
            // change the previous item's selection.
            view.setOnCheckedChangeListener(null)
            view.isChecked = item in selectedItems
            view.text = item.name
            // Disabled rows still show their checked state.
            view.isEnabled = selectionEnabled
            view.setOnCheckedChangeListener { _, checked ->
                if (checked) selectedItems.add(item) else selectedItems.remove(item)
                // Called after the set is updated, so the listener sees the new selection.
                listener?.invoke(item, checked)
            }
        } else if (view is TextView) {
            // Non-identity rows show the item's toString.
            view.text = item.toString()
        }
    }

    override fun getItemCount(): Int = items.size
}
