/*
 * Holds a live-session progress item and can give its progressView a fixed height with 16 dp side
 * margins in a LinearLayout. With the default fullWidth of true, nothing is changed.
 */
package app.torvobex

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemLiveSessionProgressBinding
import com.galridex.reader.home.activities.BaseActivity
import app.util.GeneralUtils

class ResizableViewHolder(private val activity: BaseActivity, private val binding: ItemLiveSessionProgressBinding) : RecyclerView.ViewHolder(binding.root) {

    fun applyLayoutParams(fullWidth: Boolean = true, height: Int = 0) {
        if (!fullWidth) {
            // The height argument is in dp and is converted to pixels, so the default of 0 yields
            // a zero-height view.
            val heightInPx = GeneralUtils.dpToPixels(height.toFloat()).toInt()
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, heightInPx)
            layoutParams.setMargins(GeneralUtils.dpToPx(activity, 16f).toInt(), 0, GeneralUtils.dpToPx(activity, 16f).toInt(), 0)
            binding.progressView.layoutParams = layoutParams
        }
    }
}
