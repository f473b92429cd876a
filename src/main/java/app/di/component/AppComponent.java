/*
 * Wires the application's object graph. The constructor wraps each factory in
 * DoubleCheck.provider, so each object is created at most once, on its first get, and then reused.
 * The providers form chains. Application leads to Context, then ConnectivityManager, which with
 * Lifecycle builds the ConnectivityMonitor and then the Network. The HTTP client leads to the
 * device-token API and the API client, which with the PinStore builds the client-id repository
 * used by the WebRTC session and PinAuth. SpeedTester leads to SpeedTestService and then
 * SpeedTestManager. Outside code reaches the graph through getNetwork, getPinAuth and the public
 * provider fields.
 */
package app.di.component;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;

import app.api.di.ApiClientFactory;
import app.api.di.ApiRepositoryFactory;
import app.api.di.ApiServiceFactory;
import app.api.di.ClientIdRepository;
import app.api.di.HttpClientFactory;
import app.api.di.PinStoreFactory;
import app.api.di.TeleportModule;
import app.network.NetworkFactory;
import app.network.NetworkModule;
import app.network.api.pin.PinStore;
import app.network.connectivity.ConnectivityManagerFactory;
import app.network.connectivity.ConnectivityModule;
import app.network.connectivity.ConnectivityMonitorFactory;
import app.network.di.state.WebRtcSessionFactory;
import app.network.di.state.SessionFactory;
import app.network.di.state.WebRtcSession;
import app.speedtest.SpeedTestManagerFactory;
import app.speedtest.SpeedTestManager;
import app.speedtest.SpeedTestModule;
import app.speedtest.SpeedTestServiceFactory;
import app.speedtest.SpeedTesterFactory;
import app.speedtest2.SpeedTestService;
import app.speedtest2.SpeedTester;
import app.sso.pin.SsoRequesterInitializerProvider;
import app.sso.pin.PinAuth;
import app.sso.pin.PinAuthFactory;
import app.sso.pin.PinAuthProvider;
import app.sso.requester.SsoRequesterInitializer;
import app.teleport.api.DeviceTokenApi;
import app.teleport.api.TeleportApiClient;

import com.alvavia.teleport.network.Network;
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppComponent implements ComponentApi {
   /**
    * The provider fields are public and non-final so other classes, such as
    * SpeedTestManagerProvider, can read them directly. Each is null until the constructor assigns
    * it.
    */
   public Provider<ConnectivityMonitor> connectivityMonitorProvider;

   public Provider<Network> networkProvider;
   public Provider<Lifecycle> lifecycleProvider;

   public Provider<DeviceTokenApi> deviceTokenApiProvider;
   public Provider<SpeedTester> speedTesterProvider;
   public Provider<TunnelState> tunnelStateProvider;
   public Provider<ClientIdRepository> clientIdRepositoryProvider;
   public Provider<Application> applicationProvider;
   public Provider<ConnectivityManager> connectivityManagerProvider;
   public Provider<PinStore> pinStoreProvider;
   public Provider<SpeedTestManager> speedTestManagerProvider;
   public Provider<PinAuth> pinAuthProvider;
   public Provider<WebRtcSession> webRtcSessionProvider;
   public Provider<SsoRequesterInitializer> ssoRequesterInitializerProvider;
   public Provider<SpeedTestService> speedTestServiceProvider;
   public Provider<TeleportApiClient> teleportApiClientProvider;
   public Provider<Context> contextProvider;
   public Provider<OkHttpClient> httpClientProvider;

   /**
    * Nothing is created here: DoubleCheck defers each factory's work until its first get.
    */
   public AppComponent(StateModule stateModule, NetworkModule networkModule,
                       ConnectivityModule connectivityModule,
                       SessionFactory sessionFactory,
                       SpeedTestModule speedTestModule,
                       TeleportModule teleportModule,
                       PinAuthFactory pinAuthFactory, AppComponentBuilder builder) {
      // Each provider is cached and built after the providers it depends on.
      this.tunnelStateProvider = DoubleCheck.provider(new TunnelStateProvider(stateModule));
      // Caching this provider means the connectivity monitor and the Network receive the same
      // Lifecycle.
      this.lifecycleProvider = DoubleCheck.provider(new LifecycleProvider(stateModule));
      this.applicationProvider = DoubleCheck.provider(new ApplicationProvider(stateModule));
      // The Context is derived from the single cached Application taken from the StateModule.
      this.contextProvider = DoubleCheck.provider(new ContextProvider(stateModule, applicationProvider));
      this.connectivityManagerProvider = DoubleCheck.provider(new ConnectivityManagerFactory(connectivityModule, contextProvider));
      // The monitor is built from the shared Lifecycle and the ConnectivityManager built from the
      // Context.
      this.connectivityMonitorProvider = DoubleCheck.provider(new ConnectivityMonitorFactory(connectivityModule, lifecycleProvider,connectivityManagerProvider));
      // Network depends on the Lifecycle value and on the connectivity monitor, which in turn needs
      // the ConnectivityManager built from the Context.
      this.networkProvider = DoubleCheck.provider(new NetworkFactory(networkModule, lifecycleProvider, connectivityMonitorProvider));

      // The cached HTTP client backs the device-token API service, which in turn backs the API
      // client.
      this.httpClientProvider = DoubleCheck.provider(new HttpClientFactory(teleportModule));
      this.deviceTokenApiProvider = DoubleCheck.provider(new ApiServiceFactory(teleportModule, httpClientProvider));
      this.teleportApiClientProvider = DoubleCheck.provider(new ApiClientFactory(teleportModule, deviceTokenApiProvider));
      this.pinStoreProvider = DoubleCheck.provider(new PinStoreFactory(teleportModule));
      // The client-id repository combines the API client and the pin store. It is passed to both
      // the WebRTC session and PinAuth, and caching gives both the same instance.
      this.clientIdRepositoryProvider = DoubleCheck.provider(new ApiRepositoryFactory(teleportModule, teleportApiClientProvider, pinStoreProvider));
      this.webRtcSessionProvider = DoubleCheck.provider(new WebRtcSessionFactory(sessionFactory, clientIdRepositoryProvider));
      // The SSO initializer is built from the PinAuthFactory module and the cached Context.
      this.ssoRequesterInitializerProvider = DoubleCheck.provider(new SsoRequesterInitializerProvider(pinAuthFactory, contextProvider));
      // Speed-test chain: the tester feeds the service, which feeds the manager.
      this.speedTesterProvider = DoubleCheck.provider(new SpeedTesterFactory(speedTestModule));
      this.speedTestServiceProvider = DoubleCheck.provider(new SpeedTestServiceFactory(speedTestModule, speedTesterProvider));
      // Cached so that SpeedTestManagerProvider and PinAuth receive one shared manager.
      this.speedTestManagerProvider = DoubleCheck.provider(new SpeedTestManagerFactory(speedTestModule, speedTestServiceProvider));
      // Built last because it receives ssoRequesterInitializerProvider, clientIdRepositoryProvider and
      // speedTestManagerProvider, all of which are assigned above.
      this.pinAuthProvider = DoubleCheck.provider(new PinAuthProvider(pinAuthFactory, ssoRequesterInitializerProvider, clientIdRepositoryProvider, this.speedTestManagerProvider));
   }

   /**
    * The first call builds the whole chain the Network needs (Application, Context,
    * ConnectivityManager, Lifecycle and ConnectivityMonitor); later calls return the cached
    * instance.
    */
   public Network getNetwork() {
      // Both getters ask the stored providers on every call; the NetworkProvider and
      // PinAuthProvider classes reach them through a cast.
      return this.networkProvider.get();
   }


   /**
    * The first call also creates the SSO initializer, the client-id repository chain and the
    * speed-test manager chain that PinAuth needs.
    */
   public PinAuth getPinAuth() {
      return this.pinAuthProvider.get();
   }
}
