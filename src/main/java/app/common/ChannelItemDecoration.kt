/*
 * Adds spacePx pixels below every row, the last row included, and leaves the other three sides at
 * zero. The default is 8 raw pixels, not dp.
 */
package app.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the drawer's rows apart. */
class ChannelItemDecoration(private val spacePx: Int = 8) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacePx
    }
}
