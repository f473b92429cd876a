package app.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.device.Result
import app.mvi.base.StateViewModel
import app.network.connectivity.ConnectionSpeed
import app.network.di.mapping.TunnelInfo
import app.client.core.prefs.DeviceSettings
import app.sso.pin.PinAuth
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.Network
import com.alvavia.teleport.network.vpn.VpnService
import h.a.j_2
import i.a.o_2
import io.reactivex.subjects.BehaviorSubject

/**
 * The initial state holds the defaults from DashboardState until each flow subscribed in init
 * emits.
 */
class DashboardViewModel(val network: Network, val session: PinAuth) : StateViewModel<DashboardState>(DashboardState()) {

    init {

        val isTeleportServiceActive = BehaviorSubject.createDefault(false)

        // Each subscription copies only its own field into the state, so updates from different
        // flows don't overwrite one another.
        disposables.addAll(
            session.loadClientId().d { onTeleportClientId(it) },
            network.tunnelInfoFlow.d { onTunnelInfo(it) },
            network.clientIpInfoFlow
                .c { it.locationName() }
                .d { update { state -> state.copy(clientLocation = it) } },
            network.routerIpInfoFlow
                .c { it.locationName() }
                .d { update { state -> state.copy(routerLocation = it) } },
            network.routerPlatformFlow
                .d {
                    update { state -> state.copy(routerPlatform = it) }
                }
        )
    }

    // Emits the current rate while the tunnel is connected, an empty value otherwise
    fun observeRate() : j_2<o_2<ConnectionSpeed>> = network.tunnelInfoFlow
        .c { it.isConnected() }
        .a()
        .a()
        .f {
            if(it){
                network.networkRates.c { rate ->
                    o_2(rate)
                }
            } else {
                j_2.d(o_2.b)
            }
        }

    fun onTeleportClientId(clientId: Result<String>) {
        update { state -> state.copy(clientId = clientId) }
    }

    fun onTunnelInfo(tunnelInfo: TunnelInfo) {
        update { state -> state.copy(tunnelInfo = tunnelInfo) }
    }

    fun logout() {
        session.teleport.store.clear()
        DeviceSettings.setKeyPair(null)
        VpnService.stop()
        // clientId becomes a failed Result rather than uninitialized, so after logout the state
        // differs from the freshly created state.
        update { state -> state.copy(clientId = Result.factory.fail(RuntimeException("Logout"))) }
        FirebaseAnalytics.getInstance(App.context()).logEvent("logout", null)
    }

    /**
     * Runs when the ViewModel is discarded, ending the init subscriptions.
     */
    override fun onCleared() {
        disposables.c()
        subscriptions.c()
    }

    class DashboardViewModelFactory(val network: Network, val session: PinAuth) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds a DashboardViewModel; the cast is unchecked.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return DashboardViewModel(network, session) as T
        }
    }
}
