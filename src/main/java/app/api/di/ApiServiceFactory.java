package app.api.di;

import app.teleport.api.DeviceTokenApi;

import dagger.internal.Factory;

import e.b.k.t;

import javax.inject.Provider;

import m.b0;

public final class ApiServiceFactory implements Factory<DeviceTokenApi> {
    public final TeleportModule module;
    public final Provider<b0> httpClientProvider;

    public ApiServiceFactory(TeleportModule module, Provider<b0> httpClientProvider) {
        this.module = module;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public DeviceTokenApi get() {
        // HttpClientFactory is a Factory<b0> in this graph. The module turns whichever b0 it
        // receives into DeviceTokenApi on each get().
        DeviceTokenApi teleportApi = module.createTeleportApi(this.httpClientProvider.get());
        t.b(teleportApi, "Cannot return null from a non-@Nullable @Provides method");
        return teleportApi;
    }

}
