/*
 * Maps any Long tick, such as a timer emission, to LOST.
 */
package app.network.di.mapping

import app.teleport.ping.ConnectionState
import io.reactivex.functions.Function

object LostStateMapper : Function<Long, ConnectionState> {
    override fun apply(it: Long) = ConnectionState.LOST
}
