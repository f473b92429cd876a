package app.speedtest

import app.speedtest2.location.ServerLocation

class TokenToResult(private val speedTest: SpeedTestManager) : h.a.u.h_2<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        val pair = o as Pair<*, *>
        val token = pair.component1() as ServerLocation
        // Only the first pair element is read, and it must be a ServerLocation or the cast throws.
        return speedTest.speedTest.ping(token).c(ServersToState(token))
    }
}
