/*
 * Immutable dashboard screen state whose defaults let an empty instance seed the view model before
 * any stream emits.
 */
package app.dashboard

import app.device.Result
import app.network.RouterPlatform
import app.network.di.mapping.TunnelInfo

data class DashboardState(
    val clientId: Result<String> = Result.idle(),
    val tunnelInfo: TunnelInfo = TunnelInfo(),
    val clientLocation: String = "XX",
    val routerLocation: String = "XX",
    val routerPlatform: RouterPlatform = RouterPlatform.UNKNOWN
)
