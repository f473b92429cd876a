/*
 * Turns a LocalSdp state into Connecting, with the received answer and an empty candidate list.
 */
package app.network.di.state

internal class CreateSdpAnswerState(
    private val state: ConnectionState,
    private val connectionId: Long,
    private val sdpAnswer: String
) : (ConnectionState) -> ConnectionState.Connecting {
    override fun invoke(state: ConnectionState): ConnectionState.Connecting {
        this.state as ConnectionState.LocalSdp
        // Both shouldNominate and legacyNomination take the LocalSdp legacyNomination flag, so
        // nomination starts enabled only in legacy mode.
        return ConnectionState.Connecting(
            this.state.keyPair,
            connectionId,
            sdpAnswer,
            listOf(),
            this.state.legacyNomination,
            this.state.legacyNomination
        )
    }
}
