/*
 * Advances a CreatingAttributes state to CreatingNatTraversalConnection, keeping its client id and
 * key pair and adding the given teleport info and attributes.
 */
package app.network.di.state

import app.api.di.TeleportInfo
import com.alvavia.evostream.WebRtcAttr

internal class CreateNatTraversalState(
    private val state: ConnectionState,
    private val info: TeleportInfo,
    private val attributes: Array<WebRtcAttr>
) : (ConnectionState) -> ConnectionState.CreatingNatTraversalConnection {
    override fun invoke(state: ConnectionState): ConnectionState.CreatingNatTraversalConnection {
        // Casts the captured state, not the argument, so any other stage throws
        // ClassCastException.
        this.state as ConnectionState.CreatingAttributes
        return ConnectionState.CreatingNatTraversalConnection(
            this.state.clientId,
            this.state.keyPair,
            info,
            attributes.toList()
        )
    }

}
