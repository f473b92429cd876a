package app.speedtest

class SizeToState(private val pair: Pair<*, *>) : h.a.u.h_2<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        // The input must be an Int ping, which is paired with the held pair as a Downloading
        // state.
        val ping = o as Int
        val p2 = this.pair
        return Pair(p2, SpeedTestState.Downloading(ping))
    }
}
