package app.context

/**
 * Default implementation of [FactoryHolder], @see documentation there
 */
class DefaultFactoryHolder<T>(defaultFactory: () -> T) : FactoryHolder<T>(defaultFactory)
