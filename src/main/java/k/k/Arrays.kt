/*
 * Small array helpers: a list view, a first-element check and list copies sized by element count.
 */
@file:JvmName("ArraysKt")

package k.k

import java.util.Arrays

fun <T> Array<T>.asList(): List<T> {
    // Arrays.asList returns a fixed-size list backed by this array rather than a copy.
    return Arrays.asList(*this)
}

fun <T> Array<T>.first(): T {
		return when (size) {
				0 -> throw NoSuchElementException("Array is empty.")
				else -> this[0]
		}
	}

fun <T> Array<T>.lastIndex(): Int {
		return size - 1
	}
fun <T> Array<T>.toList(): List<T> {
    return when (size) {
        0 -> emptyList()
        // One element yields an immutable single list, and two or more yield a new mutable copy.
        1 -> listOf<T>(this[0])
        else -> toMutableList()
    }
}
