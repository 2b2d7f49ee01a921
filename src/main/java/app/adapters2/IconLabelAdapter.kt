/*
 * Shows each entry of an ordered map as a text row. The entry's value is the text, and its key,
 * used as a drawable resource id, is the icon. Keys are copied into a list at construction, so
 * each position maps to a key in the map's insertion order.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.chat.binding.OnboardingMainBinding

class IconLabelAdapter(private val activity: AppCompatActivity,private val linkedHashMap:LinkedHashMap<Int,String>):RecyclerView.Adapter<IconLabelAdapter.IconLabelViewHolder>() {

    /**
     * Keys added to the map after construction never appear, since the item count comes from this
     * list.
     */
    private val keySetList = arrayListOf<Int>()

    init {
        keySetList.addAll(linkedHashMap.keys)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconLabelViewHolder {
        val binding = OnboardingMainBinding.inflate(LayoutInflater.from(activity),parent,false)
        return IconLabelViewHolder(binding)
    }

    override fun onBindViewHolder(holder: IconLabelViewHolder, position: Int) {
         val name = linkedHashMap[keySetList[position]]
        holder.binding.onboardingText.text = name
        // Passing 0 for the other sides leaves top, right and bottom with no drawable, so the
        // key's drawable sits only on the left.
        holder.binding.onboardingText.setCompoundDrawablesWithIntrinsicBounds(keySetList[position],0,0,0)
    }

    override fun getItemCount(): Int {
    return keySetList.size
    }

   class IconLabelViewHolder(val binding:OnboardingMainBinding):RecyclerView.ViewHolder(binding.root) {

    }


}
