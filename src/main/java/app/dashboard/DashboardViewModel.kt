/*
 * Drives the dashboard by folding several reactive streams into one DashboardState held by
 * StateViewModel. The init block subscribes to the client id and to network streams, and each
 * emission goes through update with a copy of the current state, so each field changes
 * independently. All subscriptions go into disposables, which onCleared clears, and a nested
 * factory builds the instance from its two dependencies.
 */
package app.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.device.Result
import app.mvi.base.StateViewModel
import app.network.connectivity.ConnectionSpeed
import app.network.di.mapping.TunnelInfo
import app.prefs.AppPrefs
import app.sso.pin.PinAuth
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvavia.teleport.application.App
import com.alvavia.teleport.network.Network
import com.alvavia.teleport.network.vpn.VpnService
import io.reactivex.Observable
import java.util.Optional

class DashboardViewModel(val network: Network, val session: PinAuth) : StateViewModel<DashboardState>(DashboardState()) {

    init {

        disposables.addAll(
            session.loadClientId().subscribe { onTeleportClientId(it) },
            network.tunnelInfo.subscribe { onTunnelInfo(it) },
            network.clientIpInfoFlow
                .map { it.describe() }
                .subscribe { update { state -> state.copy(clientLocation = it) } },
            network.routerIpInfoFlow
                .map { it.describe() }
                .subscribe { update { state -> state.copy(routerLocation = it) } },
            network.routerPlatformFlow
                .subscribe {
                    update { state -> state.copy(routerPlatform = it) }
                }
        )
    }

    // Emits the current rate while the tunnel is connected, an empty value otherwise
    fun observeRate() : Observable<Optional<ConnectionSpeed>> = network.tunnelInfo
        .map { it.isConnected }
        .distinctUntilChanged()
        .switchMap {
            // The switchMap drops the rate stream as soon as the flag flips, and
            // distinctUntilChanged stops repeated tunnel updates with the same flag from
            // restarting it.
            if(it){
                network.getNetworkRates().map { rate ->
                    Optional.of(rate)
                }
            } else {
                Observable.just(Optional.empty())
            }
        }

    fun onTeleportClientId(clientId: Result<String>) {
        update { state -> state.copy(clientId = clientId) }
    }

    fun onTunnelInfo(tunnelInfo: TunnelInfo) {
        update { state -> state.copy(tunnelInfo = tunnelInfo) }
    }

    /**
     * Clears the stored PIN and key pair and stops the VPN, then sets clientId to a failure so
     * observers see the session ended.
     */
    fun logout() {
        session.teleport.prefs.clearPin()
        AppPrefs.keyPair = null
        VpnService.stop()
        update { state -> state.copy(clientId = Result.failure(RuntimeException("Logout"))) }
        FirebaseAnalytics.getInstance(App.getContext()).logEvent("logout", null)
    }

    override fun onCleared() {
        disposables.clear()
    }

    class DashboardViewModelFactory(val network: Network, val session: PinAuth) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always returns a DashboardViewModel, cast to the requested
            // type.
            return DashboardViewModel(network, session) as T
        }
    }
}
