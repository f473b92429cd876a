/*
 * Wraps a Kotlin function as an RxJava Function whose apply just calls it.
 */
package app.teleport.api

import io.reactivex.functions.Function

class FunctionAdapter<T : Any, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(value: T): R {
        return function(value)
    }
}
