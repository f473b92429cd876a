package app.network.di.mapping

import app.network.di.state.ConnectionState
import com.alvavia.teleport.network.teleport.api.clientid.RevokedDeviceTokenException
import com.alvavia.teleport.network.vpn.VpnService

class ErrorStateUpdater(
    private val state: ConnectionState
) : Function1<VpnService.State, VpnService.State> {
    override fun invoke(state: VpnService.State): VpnService.State {
        // Non-Error states give a null cause, which clears disconnectError and wasAccessRevoked.
        val error = (this.state as? ConnectionState.Error)?.error

        // Only a revoked device token, also as the cause of a failed step, sets the revoked-access
        // flag.
        val wasAccessRevoked = error is RevokedDeviceTokenException || error?.cause is RevokedDeviceTokenException
        return state.copy(
            evostreamState = this.state, wasAccessRevoked = wasAccessRevoked,
            disconnectError = error
        )
    }
}
