/*
 * Extends ListView2 with add, which returns a MutableListView, so calls can be chained.
 */
package app.list

public interface MutableListView<E> : ListView2<E>, ListViewBase<E> {

	fun add(element: E): MutableListView<E>
}
