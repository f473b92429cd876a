/*
 * Immutable tunnel snapshot whose defaults describe a disconnected peer-to-peer tunnel with an
 * unknown ping state.
 */
package app.network.di.mapping

import app.teleport.ping.ConnectionState

data class TunnelInfo (
    val connectedAt: Int? = null,
    val friendlyName: String? = null,
    val connectionProgress: VpnState = VpnState.Disconnected(null),
    val isP2P: Boolean = true,
    val wasAccessRevoked: Boolean = false,
    val connectionState: ConnectionState = ConnectionState.UNKNOWN
) {
    /**
     * True only when the tunnel reports Connected and the ping state is not LOSING.
     */
    val isConnected: Boolean
        get() = connectionProgress == VpnState.Connected && connectionState != ConnectionState.LOSING
}
