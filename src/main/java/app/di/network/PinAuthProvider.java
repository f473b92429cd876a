/*
 * Lets a graph built on ComponentApi inject the PinAuth owned by AppComponent, delegating on every
 * get() and rejecting null.
 */
package app.di.network;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;
import app.sso.pin.PinAuth;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class PinAuthProvider implements Provider<PinAuth> {
   public final ComponentApi component;

   public PinAuthProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public PinAuth get() {
      // The PinAuth comes from AppComponent; any other ComponentApi throws
      // ClassCastException on this cast.
      PinAuth pinAuth = ((AppComponent)component).getPinAuth();
      // The message names a component method, because the value comes from
      // AppComponent.getPinAuth() rather than from a @Provides method.
      Preconditions.checkNotNull(pinAuth, "Cannot return null from a non-@Nullable component method");
      return pinAuth;
   }
}
