/*
 * Gives true only when internet is confirmed and VPN is confirmed off; a result with no value
 * counts as no internet and VPN on.
 */
package app.network

import app.network.connectivity.ConnectivityInfo
import io.reactivex.functions.Function

object OnlineWithoutVpnMapper : Function<ConnectivityInfo, Boolean> {
    override fun apply(info: ConnectivityInfo): Boolean {
        val hasInternet = info.hasInternet.getOrElse(false)
        val vpnEnabled = info.isVpn.getOrElse(true)
        return hasInternet && !vpnEnabled
    }
}
