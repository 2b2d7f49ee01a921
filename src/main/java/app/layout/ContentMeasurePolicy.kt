/*
 * Measures every child with the incoming constraints and stacks them all at the top-left of a box
 * sized to the largest child, clamped to the constraints. Intrinsic measurement queries fail with
 * the given message.
 */
package app.layout

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import kotlin.math.max

object ContentMeasurePolicy : LayoutNode.NoIntrinsicsMeasurePolicy(
    "Undefined intrinsics block and it is required"
) {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult =
        if (measurables.isEmpty()) {
            // With no children the layout takes the smallest size the constraints allow.
            layout(constraints.minWidth, constraints.minHeight) {}
        } else if (measurables.size == 1) {
            val contentPlaceable = measurables[0].measure(constraints)
            val width = constraints.constrainWidth(contentPlaceable.width)
            val height = constraints.constrainHeight(contentPlaceable.height)
            layout(width, height) {
                contentPlaceable.placeRelativeWithLayer(0, 0)
            }
        } else {
            val placeables = ArrayList<Placeable>(measurables.size)
            var boxWidth = 0
            var boxHeight = 0
            for (i in measurables.indices) {
                val placeable = measurables[i].measure(constraints)
                placeables.add(i, placeable)
                // For children of 40x20 and 30x50 under constraints of 0..100, the box becomes
                // 40x50; with a minWidth of 60 the clamp below widens it to 60.
                boxWidth = max(boxWidth, placeable.width)
                boxHeight = max(boxHeight, placeable.height)
            }
            boxWidth = constraints.constrainWidth(boxWidth)
            boxHeight = constraints.constrainHeight(boxHeight)
            layout(boxWidth, boxHeight) {
                for (placeable in placeables) {
                    // Placed in list order at the same origin, so later children draw over earlier
                    // ones.
                    placeable.placeRelativeWithLayer(0, 0)
                }
            }
        }
}
