/*
 * Builds a DashboardViewModelFactory by passing a Network and a PinAuth, each resolved from its
 * own provider, to DashboardModule.createFactory. The module and both providers are fixed at
 * construction, and get() only combines them and rejects a null result.
 */
package app.di.network;

import app.dashboard.DashboardViewModel.DashboardViewModelFactory;
import app.sso.pin.PinAuth;

import com.alvavia.teleport.network.Network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DashboardViewModelFactoryProvider implements Factory<DashboardViewModelFactory> {
   public final DashboardModule module;
   public final Provider<Network> networkProvider;
   public final Provider<PinAuth> pinAuthProvider;

   public DashboardViewModelFactoryProvider(DashboardModule module, Provider<Network> networkProvider, Provider<PinAuth> pinAuthProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
      this.pinAuthProvider = pinAuthProvider;
   }

   @Override
   public DashboardViewModelFactory get() {
      // Each get() queries both providers and calls createFactory again; nothing is kept here.
      // Network goes first, then the PinAuth.
      DashboardViewModelFactory factory = this.module.createFactory(this.networkProvider.get(), this.pinAuthProvider.get());
      // A null from createFactory throws NullPointerException with this message, so callers never
      // receive a missing factory.
      Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
      return factory;
   }
}
