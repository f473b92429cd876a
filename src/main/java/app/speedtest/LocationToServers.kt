/*
 * Reads a ServerLocation from the pair's first element and fetches that location's servers through
 * the manager's speedTest. ServersToState then maps the result to a location/server pair with a
 * state. A first element of any other type makes the cast throw.
 */
package app.speedtest

import app.speedtest2.Server
import app.speedtest2.ServerLocation
import io.reactivex.Single
import io.reactivex.functions.Function

class LocationToServers(private val speedTest: SpeedTestManager) : Function<Pair<*, *>, Single<Pair<Pair<ServerLocation, Server>, SpeedTestState>>> {
    override fun apply(pair: Pair<*, *>): Single<Pair<Pair<ServerLocation, Server>, SpeedTestState>> {
        val location = pair.component1() as ServerLocation
        return speedTest.speedTest.servers(location).map(ServersToState(location))
    }
}
