/*
 * Receives connection names from an RxJava stream and pushes each one into the connection diagram.
 */
package app.dashboard.status

import com.alvavia.teleport.dashboard.views.ConnectionDiagram
import io.reactivex.functions.Consumer

class ConnectionNameConsumer(
    private val diagram: ConnectionDiagram
) : Consumer<String> {

    override fun accept(name: String) {
        // Copies the diagram's state with only phoneName replaced.
        diagram.setState { copy(phoneName = name) }
    }
}
