package com.alvavia.teleport.dashboard.views.speedtest

/**
 * Wraps the enabled flag in a StartState; nothing else is used.
 */
object StartStateFactory :
    Function1<Boolean, SpeedTestButtonState.StartState> {

    override fun invoke(enabled: Boolean): SpeedTestButtonState.StartState =
            SpeedTestButtonState.StartState(enabled)
}
