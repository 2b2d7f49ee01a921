// Stand-in for the ExpandableRecyclerView library's item animator (not served): the default
// animations, logged when debug is on.
package pokercc.android.expandablerecyclerview

import android.util.Log
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

class ExpandableItemAnimator(private val recyclerView: RecyclerView, private val debug: Boolean = false) : DefaultItemAnimator() {
    override fun runPendingAnimations() {
        if (debug) Log.d("ExpandableItemAnimator", "animations on " + recyclerView.id)
        super.runPendingAnimations()
    }
}
