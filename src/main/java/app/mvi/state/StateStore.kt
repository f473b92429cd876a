/*
 * Keeps a state value alongside a behavior subject seeded with it; the update extension replaces
 * the state and then emits it, and stateObservable replays the latest state and skips repeats.
 */
package app.mvi.state

import app.mvi.state.update as applyUpdate
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface StateStore<T : Any> : StateAccessor<T> {
    val stateSubject: BehaviorSubject<T>

    class StateSubjectStore<T : Any>(state: T) : StateStore<T> {
        override var state = state
        override val stateSubject: BehaviorSubject<T> = BehaviorSubject.createDefault(state)

        // Calls the top-level update extension through its import alias; a plain update(b) call
        // here would resolve to this member and call itself.
        fun update(b: (T) -> T) {
            applyUpdate(b)
        }

        val stateObservable: Observable<T>
            get() = stateSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .toObservable()
    } //class
}

/**
 * Replaces the state with f applied to it, then publishes the new state to the subject.
 */
fun <T : Any> StateStore<T>.update(f: T.() -> T) {
    state = state.f()
    stateSubject.onNext(state)
}
