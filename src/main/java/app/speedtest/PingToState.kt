/*
 * Pairs the value fixed at construction with a Downloading state that holds the received ping.
 */
package app.speedtest

import io.reactivex.functions.Function

class PingToState(private val pair: Pair<*, *>) : Function<Int, Pair<Pair<*, *>, SpeedTestState.Downloading>> {
    override fun apply(ping: Int): Pair<Pair<*, *>, SpeedTestState.Downloading> {
        return Pair(pair, SpeedTestState.Downloading(ping))
    }
}
