/*
 * Adapts a Kotlin function into an Rx Consumer and discards its return value.
 */
package app.network

import io.reactivex.functions.Consumer

class FunctionConsumer<T : Any, R : Any>(
    private val function: (T) -> R
) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
