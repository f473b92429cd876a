package app.di.component;

import app.sso.pin.PinAuth;

import com.alvavia.teleport.network.Network;

/**
 * What the app graph hands to the screen graphs (DaggerDashboardComponent, SpeedTestView).
 */
public interface ComponentApi {
   Network getNetwork();

   PinAuth getPinAuth();
}
