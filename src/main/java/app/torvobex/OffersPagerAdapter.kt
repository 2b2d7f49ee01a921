/*
 * Pages through offers, building a new OfferDetailFragment for each position. Each fragment gets
 * analytics properties holding the list size and a one-based position. The manager is unwrapped
 * with !!, so it must not be null.
 */
package app.torvobex

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.models.StoreOffersItem
import org.json.JSONObject
import app.util.AnalyticsTracker

class OffersPagerAdapter(manager: FragmentManager?,
                         private val offersItems: ArrayList<StoreOffersItem>) : FragmentStatePagerAdapter(manager!!) {

    override fun getCount(): Int = offersItems.size

    override fun getItem(position: Int): Fragment {
        val item = offersItems[position]
        val properties = JSONObject()
        properties.put(AnalyticsTracker.EventKeys.instance.totalItems,offersItems.size)
        // One-based, so the first of five pages sends position 1 with totalItems 5.
        properties.put(AnalyticsTracker.EventKeys.instance.position,position+1)
        return OfferDetailFragment.newInstance(item,properties.toString())

    }
}
