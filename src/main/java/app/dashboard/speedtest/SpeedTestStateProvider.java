package app.dashboard.speedtest;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;

import e.b.k.t;

import app.speedtest.SpeedTestManager;

public class SpeedTestStateProvider implements j.a.a {
   public final ComponentApi component;

   public SpeedTestStateProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public Object get() {
      // Reads the provider field directly, not through a getter; the cast fails unless the
      // component is AppComponent.
      SpeedTestManager manager = ((AppComponent)this.component).speedTestManagerProvider.get();
      t.b(manager, "Cannot return null from a non-@Nullable component method");
      return manager;
   }
}
