package app.context

/**
 * Element that provides a value for a key.
 *
 * @property key key of the value
 * @property value value wrapped
 */
interface KeyedValue<T> : e0.b_2.c_2 {
    /**
     * Keys compare by reference, so lookups need this same holder instance.
     */
    val key: DefaultFactoryHolder<T>
    val value: T
}
