package app.dashboard.speedtest

import app.speedtest.SpeedTestManager
import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel
import com.alvavia.teleport.network.Network
import e.o.g_2

class SpeedTestViewModelProvider {

    /**
     * Builds a new view model on every call; nothing is cached or scoped here.
     */
    fun createViewModel(lifecycle: g_2,
                        network: Network,
                        speedTest: SpeedTestManager
    ): SpeedTestViewModel = SpeedTestViewModel(
            lifecycle,
            network,
            speedTest
    )

}
