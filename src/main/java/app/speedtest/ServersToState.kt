package app.speedtest

import com.example.speedtest.location.ServerLocation
import com.example.speedtest.server.Server
import io.reactivex.functions.Function

class ServersToState(private val token: ServerLocation) : Function<Array<Server>, Pair<Pair<ServerLocation, Server>, SpeedTestState>> {

    /**
     * Uses only the first server; an empty array throws NoSuchElementException.
     */
    override fun apply(servers: Array<Server>) = Pair(Pair(token, servers.first()), SpeedTestState.Pinging)
}
