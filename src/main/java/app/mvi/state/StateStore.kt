package app.mvi.state

import e.b.k.t
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

interface StateStore<T : Any> : StateAccessor<T> {
    val stateSubject: BehaviorSubject<T>

    class StateSubjectStore<T : Any>(state: T) : StateStore<T> {
        // Kept apart from the subject; assigning it alone emits nothing.
        override var state = state
        // Seeded with the initial state so a new subscriber receives a value immediately.
        override val stateSubject: BehaviorSubject<T> = BehaviorSubject.createDefault(state)

        fun update(b: (T) -> T) {
            t.a(this, b)
        }

        val stateObservable: Observable<T>
            get() = stateSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .a()
                .toObservable()
    } //class
}
