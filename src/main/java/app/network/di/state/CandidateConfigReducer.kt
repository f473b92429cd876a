package app.network.di.state

/**
 * The current state passed in is ignored. The captured state must be Connecting, or the keyPair
 * cast throws.
 */
class CandidateConfigReducer(
	private val candidate: Candidate,
	private val config: TunnelDescriptor,
	private val state: ConnectionState
) : (ConnectionState) -> ConnectionState.Configuring {
	override fun invoke(current: ConnectionState): ConnectionState.Configuring {
		return ConnectionState.Configuring(
			candidate = candidate,
			config = config,
			connectionId = candidate.connectionId,
			keyPair = (state as ConnectionState.Connecting).keyPair
		)
	}
}
