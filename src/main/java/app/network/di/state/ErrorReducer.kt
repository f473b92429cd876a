package app.network.di.state

/**
 * Replaces any current state with Error, whatever p1 holds.
 */
class ErrorReducer(
	private val error: Throwable
) : (ConnectionState) -> ConnectionState.Error {
	override fun invoke(p1: ConnectionState): ConnectionState.Error {
		return ConnectionState.Error(error)
	}
}
