package com.alvavia.teleport.dashboard.views.speedtest

import app.speedtest.SpeedTestState
import h.a.u.b

// Pairs the newest state of the previous pair with the incoming state.
object StateCombiner :
    b<Pair<*, *>, SpeedTestState, Pair<SpeedTestState, SpeedTestState>> {
    /**
     * Drops the old pair's first element; its second must be a SpeedTestState.
     */
    override fun a(
        pair: Pair<*, *>,
        state: SpeedTestState
    ): Pair<SpeedTestState, SpeedTestState> = Pair(pair.second as SpeedTestState, state)

}
