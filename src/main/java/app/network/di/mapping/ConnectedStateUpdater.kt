/*
 * State mapper that stores the client id and connect time and sets connectionWasLost to true.
 */
package app.network.di.mapping

import com.alvavia.teleport.network.vpn.VpnService

class ConnectedStateUpdater(val clientId: String, val connectedAt: Int) : Function1<VpnService.State, VpnService.State> {
    override fun invoke(state: VpnService.State): VpnService.State {
        return state.copy(clientId = clientId, connectedAt = connectedAt, connectionWasLost = true)
    }
}
