package app.mvi.base

import app.mvi.state.StateStore
import app.mvi.state.StateStore.StateSubjectStore
import e.o.u
import io.reactivex.subjects.BehaviorSubject

abstract class StateViewModel<T : Any>(initialState: T) : u(),
    StateStore<T> {
    /**
     * State reads, writes and the subject all go through this one store.
     */
    private val store = StateSubjectStore(initialState)

    override val stateSubject: BehaviorSubject<T> get() = store.stateSubject
    override var state: T
        get() = store.state
        set(value) {
            store.state = value
        }

    val stateObservable get() = store.stateObservable

    fun update(b: (T) -> T) = store.update(b)

    val disposables = h.a.t.a()

    /**
     * Only disposables.c() runs here; u's own c() is not called.
     */
    override fun c() {
        disposables.c()
    }
}
