package app.network.connectivity

import app.device.Result

/**
 * Defaults are no network, with both results still waiting.
 */
data class ConnectivityInfo(
        val networkAvailable: Boolean = false,
        val isVpn: Result<Boolean> = Result.factory.waiting(),
        val hasInternet: Result<Boolean> = Result.factory.waiting()
)
