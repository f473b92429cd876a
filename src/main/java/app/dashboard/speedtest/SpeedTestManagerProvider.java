/*
 * Supplies the SpeedTestManager by casting the ComponentApi to AppComponent and reading its public
 * speedTestManagerProvider field, so callers share the manager cached there; a null manager makes
 * checkNotNull throw.
 */
package app.dashboard.speedtest;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;

import app.speedtest.SpeedTestManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class SpeedTestManagerProvider implements Provider<SpeedTestManager> {
   public final ComponentApi component;

   public SpeedTestManagerProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public SpeedTestManager get() {
      // The field is read at each call, so it uses whichever provider the AppComponent constructor
      // assigned.
      SpeedTestManager manager = ((AppComponent)this.component).speedTestManagerProvider.get();
      Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable component method");
      return manager;
   }
}
