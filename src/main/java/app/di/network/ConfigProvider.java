package app.di.network;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;
import app.sso.pin.PinAuth;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class ConfigProvider implements Provider<PinAuth> {
   public final ComponentApi component;

   public ConfigProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public PinAuth get() {
      // The session state is the PinAuth from AppComponent; any other ComponentApi throws
      // ClassCastException on this cast.
      PinAuth pinAuth = ((AppComponent)component).getSessionState();
      Preconditions.checkNotNull(pinAuth, "Cannot return null from a non-@Nullable component method");
      return pinAuth;
   }
}
