/*
 * Turns off the WireGuard tunnel for a handle through GoBackend, then clears the handle from the
 * service state.
 */
package app.network.di.mapping

import com.alvavia.teleport.network.vpn.VpnService
import com.wireguard.android.backend.GoBackend

class TurnOffTunnel(private val service: VpnService) : Function1<Int, Unit> {

    override fun invoke(handle: Int) = turnOffWireGuard(handle)

    private fun turnOffWireGuard(handle: Int) {
        GoBackend.wgTurnOff(handle)
        service.updateState(SetDisconnectedState)
    }

}
