package app.di.network;

import app.dashboard.DashboardViewModel.DashboardViewModelFactory;
import app.sso.pin.PinAuth;

import com.alvavia.teleport.network.Network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiServiceFactory implements Factory<DashboardViewModelFactory> {
   public final DashboardModule module;
   public final Provider<Network> networkProvider;
   public final Provider<PinAuth> sessionStateProvider;

   public ApiServiceFactory(DashboardModule module, Provider<Network> networkProvider, Provider<PinAuth> sessionStateProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
      this.sessionStateProvider = sessionStateProvider;
   }

   @Override
   public DashboardViewModelFactory get() {
      // Each get() queries both providers and calls createFactory again; nothing is kept here.
      // Network goes first, then the PinAuth session state.
      DashboardViewModelFactory factory = this.module.createFactory(this.networkProvider.get(), this.sessionStateProvider.get());
      Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method");
      return factory;
   }
}
