/*
 * Declares a read-only list whose subList gives a view over the source, not a copy: SubList keeps
 * only the from and to offsets and reads source[from + index].
 */
package app.list

import app.list.internal.RangeChecks

public interface ListView2<out E> : List<E>, ListViewBase<E> {

	override fun subList(fromIndex: Int, toIndex: Int): ListView2<E> {
		return SubList(this, fromIndex, toIndex)
	}

	private class SubList<out E>(
		source: ListView2<E>,
		private val from: Int,
		private val to: Int
	) : AbstractList<E>(), ListView2<E> {
		private val source: ListView2<E> = source
		override val size: Int

		override fun subList(fromIndex: Int, toIndex: Int): ListView2<E> {
			RangeChecks.checkRangeIndexes(fromIndex, toIndex, this.size)

			// Offsets add onto the original source, so a view of a view never chains; on a size 10
			// list, subList(2, 8).subList(1, 3) becomes SubList(source, 3, 5).
			return SubList(source, from + fromIndex, from + toIndex)
		}

		override fun get(index: Int): E {
			RangeChecks.checkElementIndex(index, this.size)
			return source[from + index]
		}

		init {
			// Size is fixed here from the offsets, so it does not follow later changes in the
			// source's size.
			RangeChecks.checkRangeIndexes(from, to, source.size)
			this.size = to - from
		}
	}
}
