/*
 * Renders report reasons as checkboxes and keeps the chosen reason ids, as strings, in
 * selectedReasons, which the fragment can read. Each click updates that list and tells the
 * fragment through updateSubmitButton whether anything is selected.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.ReportReason
import app.community.layouts.LayoutIds
import app.community.layouts.ViewIds
import com.community.fragments.ReportBlockBottomSheetFragment

class ReportReasonAdapter(
    private val fragment: ReportBlockBottomSheetFragment,
    private val items: List<ReportReason>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val selectedReasons = arrayListOf<String>()

    private inner class ReasonViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val checkBox: AppCompatCheckBox =
            itemView.findViewById(ViewIds.cbReportBlock)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_report_and_block, parent, false)

        return ReasonViewHolder(view)
    }

    override fun onBindViewHolder(
        rawHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val holder = rawHolder as ReasonViewHolder
        val item = items[position]

        holder.checkBox.text = item.title
        // The checked state comes from selectedReasons rather than the view, so recycled rows show
        // the right state after scrolling.
        holder.checkBox.isChecked = selectedReasons.contains(item.id.toString())

        holder.checkBox.setOnClickListener {
            onReasonClick(item, it)
        }
    }

    private fun onReasonClick(item: ReportReason, v: View?) {
        // A click adds the id's string form when the list lacks the id and removes it otherwise;
        // the fragment then gets true only while the list is non-empty.
        if (!selectedReasons.contains(item.id)) {
            selectedReasons.add(item.id.toString())
        } else {
            selectedReasons.remove(item.id)
        }

        fragment.updateSubmitButton(selectedReasons.isNotEmpty())
    }
}
