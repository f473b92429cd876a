package app.connect.listeners

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin lambda to Consumer, passing each accepted value straight through.
 */
class ActionConsumer<T>(private val action: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) = action(value)
}
