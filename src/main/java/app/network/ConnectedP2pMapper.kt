/*
 * Maps each tunnel snapshot to a pair with the connected flag first and the P2P flag second.
 */
package app.network

import app.network.di.mapping.TunnelInfo
import io.reactivex.functions.Function

object ConnectedP2pMapper : Function<TunnelInfo, Pair<Boolean, Boolean>> {
    override fun apply(tun: TunnelInfo): Pair<Boolean, Boolean>
            = Pair(tun.isConnected, tun.isP2P)
}
