/*
 * Builds a SpeedTestViewModel by asking three providers for a Lifecycle, a Network and a
 * SpeedTestManager and handing them to the module's createViewModel. Each get call queries the
 * providers again, so whether models share these arguments depends on those providers. A null
 * model is rejected.
 */
package app.dashboard.speedtest;

import app.speedtest.SpeedTestManager;

import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel;
import com.alvavia.teleport.network.Network;

import androidx.lifecycle.Lifecycle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestViewModelFactory implements Factory<SpeedTestViewModel> {
   public final SpeedTestViewModelModule module;
   public final Provider<Network> networkProvider;
   public final Provider<SpeedTestManager> speedTestManagerProvider;
   public final Provider<Lifecycle> lifecycleProvider;

   /**
    * The Lifecycle provider is taken before Network and SpeedTestManager, the same order
    * createViewModel receives them.
    */
   public SpeedTestViewModelFactory(SpeedTestViewModelModule module, Provider<Lifecycle> lifecycleProvider, Provider<Network> networkProvider, Provider<SpeedTestManager> speedTestManagerProvider) {
      this.module = module;
      this.lifecycleProvider = lifecycleProvider;
      this.networkProvider = networkProvider;
      this.speedTestManagerProvider = speedTestManagerProvider;
   }

   @Override
   public SpeedTestViewModel get() {
      // The providers are asked in argument order: Lifecycle first, then Network, then
      // SpeedTestManager, so a failure in an earlier provider stops the later ones from running.
      SpeedTestViewModel model = this.module.createViewModel(this.lifecycleProvider.get(), this.networkProvider.get(), this.speedTestManagerProvider.get());
      // If createViewModel returns null, checkNotNull throws a NullPointerException carrying this
      // message.
      Preconditions.checkNotNull(model, "Cannot return null from a non-@Nullable @Provides method");
      return model;
   }
}
