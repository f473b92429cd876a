package app.network.di.mapping

import app.device.Result
import com.alvavia.teleport.network.vpn.VpnService

object SetDisconnectedState : Function1<VpnService.State, VpnService.State> {

    /**
     * Forgets the turned-off WireGuard handle; all other state fields are kept.
     */
    override fun invoke(state: VpnService.State) = state.copy(wgHandle = Result.idle())

}
