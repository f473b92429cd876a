/*
 * Maps a ping ConnectionState to true only when it equals OK.
 */
package app.network.di.mapping

import app.teleport.ping.ConnectionState
import io.reactivex.functions.Function

object ConnectionOkMapper : Function<ConnectionState, Boolean> {
    override fun apply(it: ConnectionState) = it == ConnectionState.OK
}
