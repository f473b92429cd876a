/*
 * Lets a Kotlin lambda serve as an RxJava Function, as map needs.
 */
package app.speedtest

import io.reactivex.functions.Function

class FunctionAdapter<T : Any, R>(private val function: (T) -> R) : Function<T, R> {

    override fun apply(value: T) = function(value)
}
