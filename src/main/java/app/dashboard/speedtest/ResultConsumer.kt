/*
 * Wraps a Kotlin lambda as an RxJava Throwable Consumer and forwards each received throwable to
 * it.
 */
package app.dashboard.speedtest

import io.reactivex.functions.Consumer

class ResultConsumer(
        private val function: (Throwable) -> Unit
) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        function(error)
    }

}
