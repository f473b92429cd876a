package app.network

import com.alvavia.teleport.network.Network
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor
import androidx.lifecycle.Lifecycle

class NetworkModule {
    /**
     * Each call builds a new Network, and the module holds no state.
     */
    fun createNetwork(lifecycle: Lifecycle, connectivityMonitor: ConnectivityMonitor): Network
            = Network(lifecycle, connectivityMonitor)
}
