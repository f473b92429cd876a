/*
 * Tunnel lifecycle stages; only Disconnected carries an optional error.
 */
package app.network.di.mapping

sealed class VpnState {

    data class Disconnected(val error: Throwable?) : VpnState()
    object Connecting : VpnState()
    object Connected : VpnState()
    object Disconnecting : VpnState()

}
