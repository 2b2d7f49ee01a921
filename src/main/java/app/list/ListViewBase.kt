package app.list

/**
 * Common supertype of the read-only list views.
 */
public interface ListViewBase<out E>
