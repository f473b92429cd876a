package app.dashboard.speedtest

import app.network.di.mapping.TunnelInfo
import io.reactivex.functions.Function

class MappingFunction(
        private val function: (TunnelInfo?) -> Unit
) : Function<TunnelInfo?, Unit> {

    /**
     * Null tunnel info is passed through; the mapped result is always Unit.
     */
    override fun apply(tunnelInfo: TunnelInfo?) {
        function(tunnelInfo)
    }
}
