package com.alvavia.teleport.dashboard.views.speedtest

import app.dashboard.speedtest.SpeedTestButtonState

/**
 * Takes the enabled flag and wraps it in a Retry state.
 */
object RetryStateFactory :
    Function1<Boolean, SpeedTestButtonState.Retry> {

    override fun invoke(enabled: Boolean): SpeedTestButtonState.Retry =
            SpeedTestButtonState.Retry(enabled)
}
