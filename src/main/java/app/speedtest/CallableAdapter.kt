/*
 * Wraps a Kotlin lambda as a Callable so Single.fromCallable can run it.
 */
package app.speedtest

import java.util.concurrent.Callable

class CallableAdapter<V>(private val callable: () -> V) : Callable<V> {

    override fun call() = callable()
}
