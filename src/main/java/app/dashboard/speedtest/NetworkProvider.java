package app.dashboard.speedtest;

import app.di.component.AppComponent;
import app.di.component.ComponentApi;

import com.alvavia.teleport.network.Network;

import e.b.k.t;

public class NetworkProvider implements j.a.a {
   public final ComponentApi component;

   public NetworkProvider(ComponentApi component) {
      this.component = component;
   }

   @Override
   public Object get() {
      // The cast throws ClassCastException if the component is any ComponentApi other than
      // AppComponent.
      Network network = ((AppComponent)this.component).getNetwork();
      t.b(network, "Cannot return null from a non-@Nullable component method");
      return network;
   }
}
