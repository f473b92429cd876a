package com.alvavia.teleport.dashboard.views.speedtest

import app.speedtest.SpeedTestState

/**
 * Passes each state unchanged to the subject given at construction.
 */
class SpeedTestStateForwarder(private val subject: h.a.a0.a<SpeedTestState>) : (SpeedTestState) -> Unit {
    override fun invoke(state: SpeedTestState) = forwardToSubject(state)
    private fun forwardToSubject(e: SpeedTestState) = subject.a(e)
}
