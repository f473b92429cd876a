package app.speedtest

import io.reactivex.functions.Function

class SizeToState(private val pair: Pair<*, *>) : Function<Int, Pair<Pair<*, *>, SpeedTestState.Downloading>> {
    override fun apply(o: Int): Pair<Pair<*, *>, SpeedTestState.Downloading> {
        // The input must be an Int ping, which is paired with the held pair as a Downloading
        // state.
        val ping = o
        val p2 = this.pair
        return Pair(p2, SpeedTestState.Downloading(ping))
    }
}
