package com.alvavia.teleport.dashboard.views.speedtest

import app.dashboard.speedtest.SpeedTestButtonState
import app.speedtest.SpeedTestState
import io.reactivex.functions.Function
import kotlin.math.roundToInt

/**
 * The Boolean input is ignored; progress 0.456 becomes Working(46) after scaling and
 * rounding.
 */
class WorkingStateMapper(
    private val state: SpeedTestState
) : Function<Boolean, SpeedTestButtonState> {

    // Progress is read on every call, so the current value of the state is used.
    override fun apply(enabled: Boolean): SpeedTestButtonState =
            SpeedTestButtonState.Working((100 * state.progress).roundToInt())
}
