package app.context

/**
 * Target that a [ContextElement] is applied to.
 */
interface ContextTarget
