// Stand-in for Compose UI's measure and place types (compose-ui is not served at this AndroidX level): a measured child, the scope that lays out, and its result.
package androidx.compose.ui.layout

import androidx.compose.ui.unit.Constraints

/** A child that can be measured once under constraints. */
interface Measurable {
    fun measure(constraints: Constraints): Placeable
}

/** A measured child: its size, and where its parent placed it. */
abstract class Placeable(val width: Int, val height: Int) {
    var x = 0
        private set
    var y = 0
        private set

    /** The block a layout runs to place its children. */
    open class PlacementScope {
        fun Placeable.placeRelativeWithLayer(x: Int, y: Int) {
            this.x = x
            this.y = y
        }
    }
}

/** A layout's size, and the placing of its children. */
interface MeasureResult {
    val width: Int
    val height: Int
    fun placeChildren()
}

/** The scope a measure policy runs in. */
interface MeasureScope {
    fun layout(width: Int, height: Int, placementBlock: Placeable.PlacementScope.() -> Unit): MeasureResult =
        object : MeasureResult {
            override val width = width
            override val height = height
            override fun placeChildren() = Placeable.PlacementScope().placementBlock()
        }
}
