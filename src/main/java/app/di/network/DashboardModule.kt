/*
 * Wires the dashboard: creates the view model factory, then uses it to get the activity-scoped
 * DashboardViewModel.
 */
package app.di.network

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import app.dashboard.DashboardViewModel
import app.dashboard.DashboardViewModel.DashboardViewModelFactory
import app.sso.pin.PinAuth
import com.alvavia.teleport.network.Network

class DashboardModule {

    fun createFactory(network: Network, session: PinAuth): DashboardViewModelFactory {
        return DashboardViewModelFactory(network, session)
    }

    fun provideViewModel(activity: FragmentActivity,
                         factory: DashboardViewModelFactory): DashboardViewModel {
        // Returns the view model already held for this activity if one exists; the factory is used
        // only when none is stored yet.
        return ViewModelProviders.of(activity, factory)[DashboardViewModel::class.java]
    }

}
