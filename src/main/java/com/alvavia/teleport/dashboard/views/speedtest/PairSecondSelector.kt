/*
 * Rx Function returning a pair's second element, throwing ClassCastException if it is not a
 * SpeedTestState.
 */
package com.alvavia.teleport.dashboard.views.speedtest

import app.speedtest.SpeedTestState
import io.reactivex.functions.Function

object PairSecondSelector :
    Function<Pair<*, *>, SpeedTestState> {
    override fun apply(pair: Pair<*, *>): SpeedTestState = pair.second as SpeedTestState

}
