package app.network

import com.alvavia.teleport.network.Network
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor
import e.o.g_2

class NetworkFactory {
    /**
     * Each call builds a new Network, and the factory holds no state.
     */
    fun createNetwork(lifecycle: g_2, connectivityMonitor: ConnectivityMonitor): Network
            = Network(lifecycle, connectivityMonitor)
}
