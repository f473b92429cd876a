/*
 * Returns the component's Network by casting the ComponentApi to AppComponent and calling
 * getNetwork, so callers receive its cached instance. A null result makes checkNotNull throw.
 */
package app.di.network;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;

import com.alvavia.teleport.network.Network;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class NetworkProvider implements Provider<Network> {
   public final ComponentApi component;

   public NetworkProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public Network get() {
      // If the component is any other ComponentApi type, the cast throws ClassCastException.
      Network network = ((AppComponent)this.component).getNetwork();
      Preconditions.checkNotNull(network, "Cannot return null from a non-@Nullable component method");
      return network;
   }
}
