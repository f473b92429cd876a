/*
 * Accepts any Throwable and does nothing with it, so the error is dropped.
 */
package app.speedtest

import io.reactivex.functions.Consumer

object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
    }
}
