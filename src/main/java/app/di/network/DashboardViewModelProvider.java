/*
 * Supplies a DashboardViewModel by handing a FragmentActivity and a DashboardViewModelFactory,
 * each from its own provider, to DashboardModule.provideViewModel. The factory arrives through a
 * Provider, so whatever builds it runs again on each get() unless that provider caches.
 */
package app.di.network;

import androidx.fragment.app.FragmentActivity;

import app.dashboard.DashboardViewModel;
import app.dashboard.DashboardViewModel.DashboardViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DashboardViewModelProvider implements Factory<DashboardViewModel> {
   public final DashboardModule module;
   public final Provider<FragmentActivity> activityProvider;
   public final Provider<DashboardViewModelFactory> viewModelFactoryProvider;

   public DashboardViewModelProvider(DashboardModule module, Provider<FragmentActivity> activityProvider, Provider<DashboardViewModelFactory> viewModelFactoryProvider) {
      this.module = module;
      this.activityProvider = activityProvider;
      this.viewModelFactoryProvider = viewModelFactoryProvider;
   }

   @Override
   public DashboardViewModel get() {
      // Both providers are queried and provideViewModel is called on every get(); nothing is kept
      // here. The FragmentActivity value goes first, then the factory.
      DashboardViewModel viewModel = this.module.provideViewModel(this.activityProvider.get(), this.viewModelFactoryProvider.get());
      // A null view model from the module throws NullPointerException here rather than reaching
      // the screen.
      Preconditions.checkNotNull(viewModel, "Cannot return null from a non-@Nullable @Provides method");
      return viewModel;
   }
}
