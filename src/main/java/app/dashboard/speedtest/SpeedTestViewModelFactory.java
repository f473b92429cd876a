package app.dashboard.speedtest;

import app.speedtest.SpeedTestManager;

import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel;
import com.alvavia.teleport.network.Network;

import androidx.lifecycle.Lifecycle;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestViewModelFactory implements Factory<SpeedTestViewModel> {
   public final SpeedTestViewModelProvider module;
   public final Provider<Network> networkProvider;
   public final Provider<SpeedTestManager> speedTestStateProvider;
   public final Provider<Lifecycle> viewModelStoreProvider;

   /**
    * The Lifecycle provider is taken before Network and SpeedTestManager, the same order
    * createViewModel receives them.
    */
   public SpeedTestViewModelFactory(SpeedTestViewModelProvider module, Provider<Lifecycle> viewModelStoreProvider, Provider<Network> networkProvider, Provider<SpeedTestManager> speedTestStateProvider) {
      this.module = module;
      this.viewModelStoreProvider = viewModelStoreProvider;
      this.networkProvider = networkProvider;
      this.speedTestStateProvider = speedTestStateProvider;
   }

   @Override
   public SpeedTestViewModel get() {
      // All three providers are queried on every get(), so each call runs createViewModel again.
      SpeedTestViewModel model = this.module.createViewModel(this.viewModelStoreProvider.get(), this.networkProvider.get(), this.speedTestStateProvider.get());
      Preconditions.checkNotNull(model, "Cannot return null from a non-@Nullable @Provides method");
      return model;
   }
}
