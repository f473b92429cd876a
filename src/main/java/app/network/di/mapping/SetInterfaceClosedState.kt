package app.network.di.mapping

import app.device.Result
import com.alvavia.teleport.network.vpn.VpnService

object SetInterfaceClosedState : Function1<VpnService.State, VpnService.State> {

    /**
     * Forgets the closed VPN interface; all other state fields are kept.
     */
    override fun invoke(state: VpnService.State) = state.copy(vpnInterface = Result.idle())

}
