package app.connect.listeners

import h.a.u.f_2

/**
 * Adapts a Kotlin lambda to f_2, passing each accepted value straight through.
 */
class ActionConsumer<T>(private val action: (T) -> Unit) : f_2<T> {
    override fun accept(p0: T) = action(p0)
}
