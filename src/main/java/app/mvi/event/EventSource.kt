/*
 * Screen event bus: sendEvent pushes an event into a publish subject, and events hands it only to
 * subscribers present at that moment.
 */
package app.mvi.event

import app.mvi.state.EventStore
import io.reactivex.Observable

interface EventSource : EventStore<ScreenEvent> {
    fun sendEvent(event: ScreenEvent)

    class EventSourceImpl : EventSource {
        private val eventStore = EventStore.EventSubjectStore<ScreenEvent>()
        override val events: Observable<ScreenEvent> get() = eventStore.events

        override fun sendEvent(event: ScreenEvent) = eventStore.subject.onNext(event)

    }
}
