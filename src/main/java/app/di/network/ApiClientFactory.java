package app.di.network;

import androidx.fragment.app.FragmentActivity;

import app.dashboard.DashboardViewModel;
import app.dashboard.DashboardViewModel.DashboardViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<DashboardViewModel> {
   public final DashboardModule module;
   public final Provider<FragmentActivity> networkProvider;
   public final Provider<DashboardViewModelFactory> sessionStateProvider;

   public ApiClientFactory(DashboardModule module, Provider<FragmentActivity> networkProvider, Provider<DashboardViewModelFactory> sessionStateProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
      this.sessionStateProvider = sessionStateProvider;
   }

   @Override
   public DashboardViewModel get() {
      // Both providers are queried and provideViewModel is called on every get(); nothing is kept
      // here. The FragmentActivity value goes first, then the factory.
      DashboardViewModel viewModel = this.module.provideViewModel(this.networkProvider.get(), this.sessionStateProvider.get());
      Preconditions.checkNotNull(viewModel, "Cannot return null from a non-@Nullable @Provides method");
      return viewModel;
   }
}
