package app.di.network;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;

import e.b.k.t;

import app.sso.pin.PinAuth;

public class ConfigProvider implements j.a.a {
   public final ComponentApi component;

   public ConfigProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public Object get() {
      // The session state is the PinAuth from AppComponent; any other ComponentApi throws
      // ClassCastException on this cast.
      PinAuth pinAuth = ((AppComponent)component).getSessionState();
      t.b(pinAuth, "Cannot return null from a non-@Nullable component method");
      return pinAuth;
   }
}
