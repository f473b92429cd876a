/*
 * Adapts a Kotlin function into an Rx Function that returns its result.
 */
package app.network

import io.reactivex.functions.Function

class FunctionMapper<T : Any, R : Any>(
    private val function: (T) -> R
) : Function<T, R?> {
    override fun apply(t: T): R = function(t)
}
