/*
 * Pairs the location with the first listed server and emits Pinging; an empty array throws
 * NoSuchElementException.
 */
package app.speedtest

import app.speedtest2.Server
import app.speedtest2.ServerLocation
import io.reactivex.functions.Function

class ServersToState(private val location: ServerLocation) : Function<Array<Server>, Pair<Pair<ServerLocation, Server>, SpeedTestState>> {

    override fun apply(servers: Array<Server>) = Pair(Pair(location, servers.first()), SpeedTestState.Pinging)
}
