/*
 * Maps each tunnel snapshot to its isConnected flag for a reactive stream.
 */
package app.network

import app.network.di.mapping.TunnelInfo
import io.reactivex.functions.Function

object ConnectedMapper : Function<TunnelInfo, Boolean> {
    override fun apply(tunnelInfo: TunnelInfo): Boolean = tunnelInfo.isConnected
}
