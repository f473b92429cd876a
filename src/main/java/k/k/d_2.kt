package k.k

internal class d_2<out T>(@JvmField val a: Array<out T>) : Sequence<T> {
	/**
	 * Each call returns a fresh iterator, so the sequence can be traversed repeatedly.
	 */
	override fun iterator(): Iterator<T> = a.iterator()
}
