/*
 * List helpers that shrink empty or single-element lists to compact immutable forms.
 */
@file:JvmName("CollectionsKt")

package k.k

fun <T> List<T>.lastIndex(): Int {
		return size - 1
	}

fun <T> List<T>.optimizeReadOnlyList() = when (size) {
		0 -> emptyList()
		1 -> listOf(this[0])
		else -> this
	}

fun <T> Collection<T>.toMutableList(): MutableList<T> {
    return ArrayList<T>(this)
}
