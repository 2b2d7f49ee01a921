package app.context

/**
 * Element that is applied to a [ContextTarget]
 */
interface ContextElement : e0.b_2.c_2 {
    /**
     * Applies this element's effect to the given target.
     */
    fun applyTo(target: ContextTarget)
}
