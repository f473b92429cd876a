/*
 * A stateless predicate that is true when the tunnel info reports a connection.
 */
package app.dashboard.speedtest

import app.network.di.mapping.TunnelInfo

object ConnectedCheck : (TunnelInfo) -> Boolean {

    override fun invoke(tunnelInfo: TunnelInfo): Boolean {
        return tunnelInfo.isConnected
    }
}
