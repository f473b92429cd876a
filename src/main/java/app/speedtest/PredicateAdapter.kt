/*
 * Lets a Kotlin lambda serve as an RxJava Predicate, as takeUntil needs.
 */
package app.speedtest

import io.reactivex.functions.Predicate

class PredicateAdapter<T : Any>(private val predicate: (T) -> Boolean) : Predicate<T> {

    override fun test(value: T) = predicate(value)
}
