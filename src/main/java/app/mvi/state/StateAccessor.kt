/*
 * Read-write access to a state value, with a plain holder implementation.
 */
package app.mvi.state

interface StateAccessor<T : Any> {
    var state: T

    class StateHolder<T : Any>(state: T) : StateAccessor<T> {
        override var state = state
    }

}
