/*
 * Maps a pair whose first element is itself a pair to that inner pair plus a Downloading state
 * with the average ping, or with a null ping if measuring the ping fails.
 */
package app.speedtest

import io.reactivex.Single
import io.reactivex.functions.Function

class DownloadStarter(private val speedTest: SpeedTestManager) : Function<Pair<*, *>, Single<Pair<Pair<*, *>, SpeedTestState.Downloading>>> {
    override fun apply(pair: Pair<*, *>): Single<Pair<Pair<*, *>, SpeedTestState.Downloading>> {
        val inner = pair.component1() as Pair<*, *>
        return speedTest.averagePing()
            .map(PingToState(inner))
            .onErrorReturnItem(Pair(inner, SpeedTestState.Downloading(null)))
    }
}
