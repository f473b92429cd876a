package com.alvavia.teleport.dashboard.views.speedtest

/**
 * Takes the enabled flag and wraps it in a RetryState.
 */
object RetryStateFactory :
    Function1<Boolean, SpeedTestButtonState.RetryState> {

    override fun invoke(enabled: Boolean): SpeedTestButtonState.RetryState =
            SpeedTestButtonState.RetryState(enabled)
}
