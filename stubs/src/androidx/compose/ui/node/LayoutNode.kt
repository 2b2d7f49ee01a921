// Stand-in for Compose UI's LayoutNode measure policy base (compose-ui is not served at this AndroidX level): a policy that measures and holds the message for intrinsic measurement, which it doesn't offer.
package androidx.compose.ui.node

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class LayoutNode {
    abstract class NoIntrinsicsMeasurePolicy(val error: String) {
        abstract fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult
    }
}
