package app.dashboard.speedtest;

import app.speedtest.SpeedTestManager;

import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel;
import com.alvavia.teleport.network.Network;

import e.b.k.t;

public final class SpeedTestViewModelFactory implements f.b.b {
   public final SpeedTestViewModelProvider module;
   public final j.a.a<Network> networkProvider;
   public final j.a.a<SpeedTestManager> speedTestStateProvider;
   public final j.a.a<e.o.g_2> viewModelStoreProvider;

   /**
    * The e.o.g_2 provider is taken before Network and SpeedTestManager, the same order
    * createViewModel receives them.
    */
   public SpeedTestViewModelFactory(SpeedTestViewModelProvider module, j.a.a<e.o.g_2> viewModelStoreProvider, j.a.a<Network> networkProvider, j.a.a<SpeedTestManager> speedTestStateProvider) {
      this.module = module;
      this.viewModelStoreProvider = viewModelStoreProvider;
      this.networkProvider = networkProvider;
      this.speedTestStateProvider = speedTestStateProvider;
   }

   @Override
   public Object get() {
      // All three providers are queried on every get(), so each call runs createViewModel again.
      SpeedTestViewModel model = this.module.createViewModel(this.viewModelStoreProvider.get(), this.networkProvider.get(), this.speedTestStateProvider.get());
      t.b(model, "Cannot return null from a non-@Nullable @Provides method");
      return model;
   }
}
