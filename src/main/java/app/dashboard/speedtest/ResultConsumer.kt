package app.dashboard.speedtest

import io.reactivex.functions.Consumer

class ResultConsumer(
        private val function: (Throwable) -> Unit
) : Consumer<Throwable> {

    /**
     * Forwards the received Throwable to the wrapped function unchanged.
     */
    override fun accept(result: Throwable) {
        function(result)
    }

}
