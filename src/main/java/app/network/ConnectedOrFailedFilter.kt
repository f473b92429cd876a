/*
 * Keeps tunnel updates that are connected or Disconnected with a non-null error, and drops all
 * others.
 */
package app.network

import app.network.di.mapping.TunnelInfo
import app.network.di.mapping.VpnState
import io.reactivex.functions.Predicate

object ConnectedOrFailedFilter : Predicate<TunnelInfo> {
    override fun test(info: TunnelInfo): Boolean = info.isConnected ||
            info.connectionProgress.let { it is VpnState.Disconnected && it.error != null }
}
