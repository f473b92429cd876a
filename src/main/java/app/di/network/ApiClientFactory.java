package app.di.network;

import app.dashboard.DashboardViewModel;
import app.dashboard.DashboardViewModelFactory;

import e.b.k.t;

public final class ApiClientFactory implements f.b.b {
   public final DashboardModule module;
   public final j.a.a<e.l.a.d_2> networkProvider;
   public final j.a.a<DashboardViewModelFactory> sessionStateProvider;

   public ApiClientFactory(DashboardModule module, j.a.a<e.l.a.d_2> networkProvider, j.a.a<DashboardViewModelFactory> sessionStateProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
      this.sessionStateProvider = sessionStateProvider;
   }

   @Override
   public Object get() {
      // Both providers are queried and provideViewModel is called on every get(); nothing is kept
      // here. The e.l.a.d_2 value goes first, then the factory.
      DashboardViewModel viewModel = this.module.provideViewModel(this.networkProvider.get(), this.sessionStateProvider.get());
      t.b(viewModel, "Cannot return null from a non-@Nullable @Provides method");
      return viewModel;
   }
}
