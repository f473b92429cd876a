package app.speedtest

import app.speedtest2.location.ServerLocation
import app.speedtest2.server.Server

class SpeedTestStarter(private val speedTest: SpeedTestManager) : h.a.u.h_2<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        val pair = o as Pair<*, *>
        val inner = pair.component1() as Pair<*, *>
        // The state must already be Downloading, because it seeds the reducer and the first sample
        // folds into it.
        val state = pair.component2() as SpeedTestState.Downloading
        val token = inner.component1() as ServerLocation
        val server = inner.component2() as Server
        val measured: h.a.d_2<BandwidthTest> = speedTest.measureBandwidth(token, server)
        return measured.a(state, BiFunctionAdapter(SpeedTestReducer))
    }
}
