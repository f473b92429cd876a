/*
 * Adapts a two-argument Kotlin lambda to RxJava's BiFunction, passing both arguments straight
 * through.
 */
package app.speedtest

import io.reactivex.functions.BiFunction

class BiFunctionAdapter<T1 : Any, T2 : Any, R : Any>(private val function: (T1, T2) -> R) : BiFunction<T1, T2, R> {
    override fun apply(first: T1, second: T2): R {
        return function.invoke(first, second)
    }

}
