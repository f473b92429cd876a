/*
 * Base view model that keeps screen state in a StateSubjectStore and clears its subscriptions when
 * the view model is cleared.
 */
package app.mvi.base

import app.mvi.state.StateStore
import app.mvi.state.StateStore.StateSubjectStore
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

abstract class StateViewModel<T : Any>(initialState: T) : ViewModel(),
    StateStore<T> {
    private val store = StateSubjectStore(initialState)

    override val stateSubject: BehaviorSubject<T> get() = store.stateSubject
    /**
     * Assigning here changes the stored value without emitting it; only update publishes to
     * stateSubject.
     */
    override var state: T
        get() = store.state
        set(value) {
            store.state = value
        }

    /**
     * Replays the current state, then passes only values unequal to the previous one.
     */
    val stateObservable get() = store.stateObservable

    fun update(b: (T) -> T) = store.update(b)

    val disposables = CompositeDisposable()

    /**
     * Only disposables.clear() runs here; ViewModel's own onCleared() is not called.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
