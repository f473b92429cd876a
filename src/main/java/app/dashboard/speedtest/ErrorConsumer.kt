/*
 * Adapts a Kotlin lambda into an RxJava Throwable Consumer by passing each error straight through.
 */
package app.dashboard.speedtest

import io.reactivex.functions.Consumer

class ErrorConsumer(
        private val function: (Throwable) -> Unit
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        function(error)
    }

}
