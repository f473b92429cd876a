/*
 * Exposes a stream of events of type T, which the nested store feeds from a publish subject whose
 * values reach only current subscribers.
 */
package app.mvi.state

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface EventStore<T : Any> {

    val events: Observable<T>

    class EventSubjectStore<T : Any> : EventStore<T> {
        val subject = PublishSubject.create<T>()
        override val events: Observable<T>
            get() = subject
                .toFlowable(BackpressureStrategy.DROP)
                .toObservable()
    } //class
}
