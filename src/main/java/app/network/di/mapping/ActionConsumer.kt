/*
 * Adapts a Kotlin lambda to an RxJava Consumer and discards its result.
 */
package app.network.di.mapping

import io.reactivex.functions.Consumer

class ActionConsumer (private val action: (Any) -> Any?) : Consumer<Any> {
        override fun accept(t: Any) {
        action.invoke(t)
    }

}
