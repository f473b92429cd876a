package app.api.di;

import app.teleport.api.DeviceTokenApi;
import app.teleport.api.TeleportApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<TeleportApiClient> {
    public final TeleportModule module;
    public final Provider<DeviceTokenApi> deviceTokenApiProvider;

    public ApiClientFactory(TeleportModule module, Provider<DeviceTokenApi> deviceTokenApiProvider) {
        this.module = module;
        this.deviceTokenApiProvider = deviceTokenApiProvider;
    }

    @Override
    public TeleportApiClient get() {
        // TeleportApiClient is built on DeviceTokenApi, which ApiServiceFactory makes from the OkHttpClient
        // provider. This factory wires in only that one dependency.
        TeleportApiClient client = module.createTeleportApiClient(this.deviceTokenApiProvider.get());
        Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
        return client;
    }

}
