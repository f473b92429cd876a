/*
 * Returns the captured Connecting state copied with shouldNominate set to false; the state passed
 * in is ignored.
 */
package app.network.di.state

internal class ClearNomination(
    private val connecting: ConnectionState.Connecting
) : (ConnectionState) -> ConnectionState.Connecting {
    override fun invoke(state: ConnectionState): ConnectionState.Connecting {
        return connecting.copy(shouldNominate = false)
    }
}
