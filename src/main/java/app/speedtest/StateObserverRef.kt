/*
 * Pushes each received state into a BehaviorSubject, which replays the latest one to new
 * subscribers.
 */
package app.speedtest

import io.reactivex.subjects.BehaviorSubject

class StateObserverRef(private val stateSubject: BehaviorSubject<SpeedTestState>) : (SpeedTestState) -> Unit {
    override fun invoke(state: SpeedTestState) {
        stateSubject.onNext(state)
    }

}
