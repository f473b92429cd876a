package app.di.component;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import app.api.di.ApiClientFactory;
import app.api.di.ApiRepositoryFactory;
import app.api.di.ClientIdRepository;
import app.api.di.DeviceTokenApiFactory;
import app.api.di.HttpClientFactory;
import app.api.di.PinStoreFactory;
import app.api.di.TeleportModule;
import app.network.NetworkFactory;
import app.network.NetworkFactory2;
import app.network.api.pin.PinStore;
import app.network.connectivity.ConnectivityManagerFactory;
import app.network.connectivity.ConnectivityModule;
import app.network.connectivity.ConnectivityMonitorFactory;
import app.network.di.state.ConnectivityStateFactory;
import app.network.di.state.SessionFactory;
import app.network.di.state.WebRtcSession;
import app.speedtest.SpeedTestHistoryFactory;
import app.speedtest.SpeedTestManager;
import app.speedtest.SpeedTestModule;
import app.speedtest.SpeedTestServiceFactory;
import app.speedtest.SpeedTesterFactory;
import app.speedtest2.SpeedTester;
import app.speedtest2.service.SpeedTestService;
import app.sso.pin.LocalStorageFactory;
import app.sso.pin.PinAuth;
import app.sso.pin.PinAuthFactory;
import app.sso.pin.RepositoryFactory;
import app.sso.pin.storage.LocalStorage;
import app.teleport.api.DeviceTokenApi;
import app.teleport.api.TeleportApiClient;

import com.alvavia.teleport.network.Network;
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor;

import m.b0;

/**
 * Holds one provider per dependency and exposes Network and PinAuth. The feature providers cast
 * ComponentApi to this class to reach them.
 */
public final class AppComponent implements ComponentApi {
   public j.a.a<ConnectivityMonitor> connectivityMonitorProvider;

   public j.a.a<Network> networkProvider;
   public j.a.a<e.o.g_2> viewModelStoreProvider;

   public j.a.a<DeviceTokenApi> deviceTokenApiProvider;
   public j.a.a<SpeedTester> speedTesterProvider;
   public j.a.a<TunnelState> appServicesProvider;
   public j.a.a<ClientIdRepository> clientIdRepositoryProvider;
   public j.a.a<Application> applicationProvider;
   public j.a.a<ConnectivityManager> connectivityManagerProvider;
   public j.a.a<PinStore> pinStoreProvider;
   public j.a.a<SpeedTestManager> speedTestManagerProvider;
   public j.a.a<PinAuth> pinAuthProvider;
   public j.a.a<WebRtcSession> webRtcSessionProvider;
   public j.a.a<LocalStorage> speedTestNetworkProvider;
   public j.a.a<SpeedTestService> speedTestServiceProvider;
   public j.a.a<TeleportApiClient> teleportApiClientProvider;
   public j.a.a<Context> contextProvider;
   public j.a.a<b0> httpClientProvider;

   public AppComponent(StateModule stateModule, NetworkFactory networkFactory,
                       ConnectivityModule connectivityModule,
                       SessionFactory sessionFactory,
                       SpeedTestModule speedTestModule,
                       TeleportModule teleportModule,
                       PinAuthFactory pinAuthFactory, AppComponentBuilder builder) {
      // Each provider is cached and built after the providers it depends on.
      this.appServicesProvider = f.b.a.a(new AppServicesProvider(stateModule));
      this.viewModelStoreProvider = f.b.a.a(new ViewModelStoreProvider(stateModule));
      this.applicationProvider = f.b.a.a(new ApplicationProvider(stateModule));
      // Fields are null until assigned, so each provider must be built after every field it
      // receives. For example, contextProvider needs applicationProvider from the line above.
      this.contextProvider = f.b.a.a(new ContextProvider(stateModule, applicationProvider));
      this.connectivityManagerProvider = f.b.a.a(new ConnectivityManagerFactory(connectivityModule, contextProvider));
      this.connectivityMonitorProvider = f.b.a.a(new ConnectivityMonitorFactory(connectivityModule, viewModelStoreProvider,connectivityManagerProvider));
      // Network depends on the e.o.g_2 value and on the connectivity monitor, which in turn needs
      // the ConnectivityManager built from the Context.
      this.networkProvider = f.b.a.a(new NetworkFactory2(networkFactory, viewModelStoreProvider, connectivityMonitorProvider));

      this.httpClientProvider = f.b.a.a(new HttpClientFactory(teleportModule));
      this.deviceTokenApiProvider = f.b.a.a(new DeviceTokenApiFactory(teleportModule, httpClientProvider));
      this.teleportApiClientProvider = f.b.a.a(new ApiClientFactory(teleportModule, deviceTokenApiProvider));
      this.pinStoreProvider = f.b.a.a(new PinStoreFactory(teleportModule));
      // Needs both pinStoreProvider and the API client, which is built from httpClientProvider
      // through deviceTokenApiProvider.
      this.clientIdRepositoryProvider = f.b.a.a(new ApiRepositoryFactory(teleportModule, teleportApiClientProvider, pinStoreProvider));
      this.webRtcSessionProvider = f.b.a.a(new ConnectivityStateFactory(sessionFactory, clientIdRepositoryProvider));
      this.speedTestNetworkProvider = f.b.a.a(new LocalStorageFactory(pinAuthFactory, contextProvider));
      this.speedTesterProvider = f.b.a.a(new SpeedTesterFactory(speedTestModule));
      // The speed test chain runs tester, then service, then manager; reordering these lines would
      // pass a null provider.
      this.speedTestServiceProvider = f.b.a.a(new SpeedTestServiceFactory(speedTestModule, speedTesterProvider));
      this.speedTestManagerProvider = f.b.a.a(new SpeedTestHistoryFactory(speedTestModule, speedTestServiceProvider));
      // Built last because it receives speedTestNetworkProvider, clientIdRepositoryProvider and
      // speedTestManagerProvider, all of which are assigned above.
      this.pinAuthProvider = f.b.a.a(new RepositoryFactory(pinAuthFactory, speedTestNetworkProvider, clientIdRepositoryProvider, this.speedTestManagerProvider));
   }

   public Network getNetwork() {
      // Both getters ask the stored providers on every call; the NetworkProvider and
      // ConfigProvider classes reach them through a cast.
      return (Network)this.networkProvider.get();
   }


   public PinAuth getSessionState() {
      return (PinAuth)this.pinAuthProvider.get();
   }
}
