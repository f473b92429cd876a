/*
 * Builds a SpeedTestViewModel from a lifecycle, a network and a speed test manager.
 */
package app.dashboard.speedtest

import app.speedtest.SpeedTestManager
import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel
import com.alvavia.teleport.network.Network
import androidx.lifecycle.Lifecycle

class SpeedTestViewModelModule {

    /**
     * Constructs a new view model on each call, with no caching or scoping.
     */
    fun createViewModel(lifecycle: Lifecycle,
                        network: Network,
                        speedTest: SpeedTestManager
    ): SpeedTestViewModel = SpeedTestViewModel(
            lifecycle,
            network,
            speedTest
    )

}
