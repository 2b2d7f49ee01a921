package app.torvobex

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import app.ui.binding.ViewMoreHeaderBinding
import app.util.GeneralUtils

/** Shared layout steps of the store feed sections: the section title row and its margins. */
object LayoutHelper {

    /** Shows the title and its icon in a section's header row. */
    fun bindTitle(context: Context, title: String?, iconRes: Int, titleLayout: ViewMoreHeaderBinding) {
        titleLayout.txtTitle.text = title ?: ""
        titleLayout.titleIcon.setImageResource(iconRes)
        titleLayout.root.visibility = View.VISIBLE
    }

    /** Full width, content height, with the given top and bottom margins in dp. */
    fun createTitleLayoutParams(context: Context, topDp: Int, bottomDp: Int): LinearLayoutCompat.LayoutParams {
        val params = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = GeneralUtils.dpToPx(context, topDp.toFloat()).toInt()
        params.bottomMargin = GeneralUtils.dpToPx(context, bottomDp.toFloat()).toInt()
        return params
    }
}
