package com.alvavia.teleport.dashboard.views.speedtest

import app.dashboard.speedtest.SpeedTestButtonState

/**
 * Wraps the enabled flag in a Start state; nothing else is used.
 */
object StartStateFactory :
    Function1<Boolean, SpeedTestButtonState.Start> {

    override fun invoke(enabled: Boolean): SpeedTestButtonState.Start =
            SpeedTestButtonState.Start(enabled)
}
