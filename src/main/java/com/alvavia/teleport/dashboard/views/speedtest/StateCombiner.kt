package com.alvavia.teleport.dashboard.views.speedtest

import app.speedtest.SpeedTestState
import io.reactivex.functions.BiFunction

// Pairs the newest state of the previous pair with the incoming state.
object StateCombiner :
    BiFunction<Pair<*, *>, SpeedTestState, Pair<SpeedTestState, SpeedTestState>> {
    /**
     * Drops the old pair's first element; its second must be a SpeedTestState.
     */
    override fun apply(
        pair: Pair<*, *>,
        state: SpeedTestState
    ): Pair<SpeedTestState, SpeedTestState> = Pair(pair.second as SpeedTestState, state)

}
