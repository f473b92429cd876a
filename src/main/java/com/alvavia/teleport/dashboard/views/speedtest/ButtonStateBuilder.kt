/*
 * Wraps the companion's getButtonStateBuilder as a Kotlin function, turning each SpeedTestState
 * into an Rx Function from Boolean to button state.
 */
package com.alvavia.teleport.dashboard.views.speedtest

import app.dashboard.speedtest.SpeedTestButtonState
import app.speedtest.SpeedTestState
import io.reactivex.functions.Function

class ButtonStateBuilder(
    private val receiver: SpeedTestViewModel.Companion
) : (SpeedTestState) -> Function<Boolean, SpeedTestButtonState> {
    override fun invoke(state: SpeedTestState): Function<Boolean, SpeedTestButtonState> =
            receiver.getButtonStateBuilder(state)
}
