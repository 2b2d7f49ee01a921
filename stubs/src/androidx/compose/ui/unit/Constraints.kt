// Stand-in for Compose UI's Constraints (compose-ui is not served at this AndroidX level): the size bounds a child is measured under.
package androidx.compose.ui.unit

data class Constraints(
    val minWidth: Int = 0,
    val maxWidth: Int = Int.MAX_VALUE,
    val minHeight: Int = 0,
    val maxHeight: Int = Int.MAX_VALUE
)

/** The width, clamped into the constraints' bounds. */
fun Constraints.constrainWidth(width: Int): Int = width.coerceIn(minWidth, maxWidth)

/** The height, clamped into the constraints' bounds. */
fun Constraints.constrainHeight(height: Int): Int = height.coerceIn(minHeight, maxHeight)
