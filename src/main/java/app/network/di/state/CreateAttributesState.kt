/*
 * Advances a GettingTeleportInfo state to CreatingAttributes by adding the TeleportInfo carried in
 * a successful Result.
 */
package app.network.di.state

import app.api.di.TeleportInfo
import app.device.Result

internal class CreateAttributesState(
    private val state: ConnectionState,
    private val info: Result<*>
) : (ConnectionState) -> ConnectionState.CreatingAttributes {
    override fun invoke(
        state: ConnectionState
    ): ConnectionState.CreatingAttributes {
        // Casts the captured state rather than the argument, so a different stage or a non-success
        // Result throws ClassCastException.
        this.state as ConnectionState.GettingTeleportInfo
        return ConnectionState.CreatingAttributes(
            this.state.clientId,
            this.state.keyPair,
            (info as Result.Success<*>).result as TeleportInfo
        )
    }

}
