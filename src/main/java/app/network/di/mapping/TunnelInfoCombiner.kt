/*
 * Merges the latest ping ConnectionState into a TunnelInfo copy and leaves its other fields as
 * they were.
 */
package app.network.di.mapping

import app.teleport.ping.ConnectionState
import io.reactivex.functions.BiFunction

object TunnelInfoCombiner : BiFunction<TunnelInfo, ConnectionState, TunnelInfo> {

    override fun apply(tunnelInfo: TunnelInfo, connectionState: ConnectionState) =
            tunnelInfo.copy(connectionState = connectionState)

}
