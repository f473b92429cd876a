/*
 * Holds one connectivity snapshot; both probe results start as loading and the network starts as
 * unavailable.
 */
package app.network.connectivity

import app.device.Result

data class ConnectivityInfo(
        val networkAvailable: Boolean = false,
        val isVpn: Result<Boolean> = Result.loading(),
        val hasInternet: Result<Boolean> = Result.loading()
)
