package app.api.di;

import app.teleport.api.DeviceTokenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class ApiServiceFactory implements Factory<DeviceTokenApi> {
    public final TeleportModule module;
    public final Provider<OkHttpClient> httpClientProvider;

    public ApiServiceFactory(TeleportModule module, Provider<OkHttpClient> httpClientProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public DeviceTokenApi get() {
        // HttpClientFactory is a Factory<OkHttpClient> in this graph. The module turns whichever OkHttpClient it
        // receives into DeviceTokenApi on each get().
        DeviceTokenApi teleportApi = module.createTeleportApi(this.httpClientProvider.get());
        Preconditions.checkNotNull(teleportApi, "Cannot return null from a non-@Nullable @Provides method");
        return teleportApi;
    }

}
