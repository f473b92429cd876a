/*
 * State mapper that resets connectionWasLost to false and keeps every other field.
 */
package app.network.di.mapping

import com.alvavia.teleport.network.vpn.VpnService

object ClearTunnelState: Function1<VpnService.State, VpnService.State> {
    override fun invoke(state: VpnService.State) = state.copy(connectionWasLost = false)
}
