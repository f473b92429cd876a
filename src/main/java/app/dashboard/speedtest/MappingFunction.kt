/*
 * Adapts a Kotlin callback into an RxJava Function, so a TunnelInfo stream can run the callback
 * for each item.
 */
package app.dashboard.speedtest

import app.network.di.mapping.TunnelInfo
import io.reactivex.functions.Function

class MappingFunction(
        private val function: (TunnelInfo?) -> Unit
) : Function<TunnelInfo, Unit> {

    /**
     * The mapped result is always Unit.
     */
    override fun apply(tunnelInfo: TunnelInfo) {
        // The callback takes a nullable TunnelInfo, but RxJava only hands over non-null items
        // here.
        function(tunnelInfo)
    }
}
