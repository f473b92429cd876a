/*
 * Adapts a Kotlin function to an RxJava Consumer, discarding the function's return value.
 */
package app.network.di.state

import io.reactivex.functions.Consumer

internal class InvokeConsumer(private val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(t: Any) {
        this.function(t)
    }
}
