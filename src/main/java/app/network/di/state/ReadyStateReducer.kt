package app.network.di.state

/**
 * Uses the captured state, not the current one passed in. That state must be Configuring, or the
 * cast throws.
 */
class ReadyStateReducer(private val state: ConnectionState) : (ConnectionState) -> ConnectionState.Configured {
	override fun invoke(current: ConnectionState): ConnectionState.Configured {
		return ConnectionState.Configured((state as ConnectionState.Configuring).config)
	}
}
