/*
 * Binds outcomes into RecyclerView rows, each showing an icon glyph looked up by name in the
 * icomoon map, a title and a description. The view holder reads the list and the map back through
 * the adapter's getters at bind time, so it always uses what the adapter holds at that moment.
 */
package app.livesessions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LiveSessionOutcomeItemBinding
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.Outcome

class OutcomeAdapter(
    private val activity: LiveSessionsLandingPageActivity,
    private var icomoon: HashMap<String, String>,
    private var outcomes: ArrayList<Outcome>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun getIcons(): HashMap<String, String> {
        return icomoon
    }

    fun getOutcomes(): ArrayList<Outcome>? {
        return outcomes
    }

    /**
     * A null outcome list shows no rows.
     */
    override fun getItemCount(): Int = outcomes?.size ?: 0

    /**
     * The cast holds because onCreateViewHolder only ever returns an OutcomeViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OutcomeViewHolder).bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val binding = LiveSessionOutcomeItemBinding.inflate(inflater, parent, false)
        return OutcomeViewHolder(activity, this, binding)
    }

    class OutcomeViewHolder(
        private val activity: LiveSessionsLandingPageActivity,
        private val adapter: OutcomeAdapter,
        private val binding: LiveSessionOutcomeItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val outcome = adapter.getOutcomes()?.get(position)
            outcome?.let {
                val icon = it.icon
                // A null, empty or unmapped icon name falls back to the calendar key; for example,
                // an icon "X" absent from the map renders the glyph stored under
                // OutlineGeneralCalendar.
                val mappedIconModifier = if (icon.isNullOrEmpty() || !adapter.getIcons().containsKey(icon)) {
                    "OutlineGeneralCalendar"
                } else {
                    icon
                }
                // If the map lacks the fallback key too, the lookup yields null and the icon text
                // is left empty.
                binding.outcomeIcon.text = adapter.getIcons()[mappedIconModifier]
                binding.outcomeTitle.text = it.title
                binding.outcomeDescription.text = it.description
            }
        }
    }
}
