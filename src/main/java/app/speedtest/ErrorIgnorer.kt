package app.speedtest

import io.reactivex.functions.Consumer

/**
 * The input must be a Throwable, and nothing else is done with it.
 */
object ErrorIgnorer : Consumer<Any?> {
    override fun accept(o: Any?) {
        val e = o as Throwable
    }
}
