/*
 * Pushes each received SpeedTestState into a BehaviorSubject, which emits it to subscribers and
 * replays the latest to new ones.
 */
package com.alvavia.teleport.dashboard.views.speedtest

import app.speedtest.SpeedTestState
import io.reactivex.subjects.BehaviorSubject

class SpeedTestStateForwarder(private val subject: BehaviorSubject<SpeedTestState>) : (SpeedTestState) -> Unit {
    override fun invoke(state: SpeedTestState) = forwardToSubject(state)
    private fun forwardToSubject(state: SpeedTestState) = subject.onNext(state)
}
