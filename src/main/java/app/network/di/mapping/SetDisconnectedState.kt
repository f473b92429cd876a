package app.network.di.mapping

import app.device.Result
import com.alvavia.teleport.network.vpn.VpnService

object SetDisconnectedState : Function1<VpnService.State, VpnService.State> {

    /**
     * Marks the WireGuard handle result complete; all other state fields are kept.
     */
    override fun invoke(state: VpnService.State) = state.copy(wgHandle = Result.factory.isComplete())

}
