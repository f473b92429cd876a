/*
 * Exposes an array as a Sequence; each iteration walks the array afresh.
 */
package k.k

internal class ArraySequence<out T>(@JvmField val array: Array<out T>) : Sequence<T> {
	override fun iterator(): Iterator<T> = array.iterator()
}
