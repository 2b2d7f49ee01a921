package app.context

/**
 * Holders are used as keys. Their equality and hash code implementations are not overridden,
 * so keys compare by reference.
 *
 * Implemented by [DefaultFactoryHolder]
 *
 * @property factory default factory for the key
 */
sealed class FactoryHolder<T>(val factory: () -> T)

/**
 * Creates a [DefaultFactoryHolder] with the given default factory.
 */
fun <T> of(defaultFactory: () -> T): DefaultFactoryHolder<T> = DefaultFactoryHolder(defaultFactory)
