package app.di.network;

import app.dashboard.DashboardViewModelFactory;

import e.b.k.t;

import app.sso.pin.PinAuth;

import com.alvavia.teleport.network.Network;

public final class ApiServiceFactory implements f.b.b {
   public final DashboardModule module;
   public final j.a.a<Network> networkProvider;
   public final j.a.a<PinAuth> sessionStateProvider;

   public ApiServiceFactory(DashboardModule module, j.a.a<Network> networkProvider, j.a.a<PinAuth> sessionStateProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
      this.sessionStateProvider = sessionStateProvider;
   }

   @Override
   public Object get() {
      // Each get() queries both providers and calls createFactory again; nothing is kept here.
      // Network goes first, then the PinAuth session state.
      DashboardViewModelFactory factory = this.module.createFactory(this.networkProvider.get(), this.sessionStateProvider.get());
      t.b(factory, "Cannot return null from a non-@Nullable @Provides method");
      return factory;
   }
}
