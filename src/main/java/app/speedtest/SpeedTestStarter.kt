/*
 * Unpacks a pair of ((location, server), Downloading state) and starts measuring bandwidth against
 * that server. It then folds every sample through SpeedTestReducer, starting from the given state.
 */
package app.speedtest

import app.speedtest2.Server
import app.speedtest2.ServerLocation
import io.reactivex.Flowable
import io.reactivex.functions.Function

class SpeedTestStarter(private val speedTest: SpeedTestManager) : Function<Pair<*, *>, Flowable<SpeedTestState>> {
    override fun apply(pair: Pair<*, *>): Flowable<SpeedTestState> {
        val inner = pair.component1() as Pair<*, *>
        val state = pair.component2() as SpeedTestState.Downloading
        val location = inner.component1() as ServerLocation
        val server = inner.component2() as Server
        val measured: Flowable<BandwidthTest> = speedTest.measureBandwidth(location, server)
        // scan emits the seed state first and then one new state per bandwidth sample.
        return measured.scan<SpeedTestState>(state, BiFunctionAdapter(SpeedTestReducer))
    }
}
