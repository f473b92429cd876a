/*
 * Builds a ClientIdRepository on demand: each get() takes a TeleportApiClient and a PinStore from
 * the two injected providers and passes them to the module's createClientIdRepository. Nothing is
 * cached here, so whether repeated get() calls share objects depends on the providers and the
 * module.
 */
package app.api.di;

import app.network.api.pin.PinStore;
import app.teleport.api.TeleportApiClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApiRepositoryFactory implements Factory<ClientIdRepository> {
    public final TeleportModule module;
    public final Provider<TeleportApiClient> apiClientProvider;
    public final Provider<PinStore> pinStoreProvider;

    public ApiRepositoryFactory(TeleportModule module, Provider<TeleportApiClient> apiClientProvider, Provider<PinStore> pinStoreProvider) {
        this.module = module;
        this.apiClientProvider = apiClientProvider;
        this.pinStoreProvider = pinStoreProvider;
    }

    @Override
    public ClientIdRepository get() {
        // ClientIdRepository needs both the API client and a PinStore, resolved in that order.
        // PinStoreFactory is a Factory<PinStore> in this graph.
        ClientIdRepository repository = module.createClientIdRepository(this.apiClientProvider.get(), this.pinStoreProvider.get());
        // checkNotNull throws NullPointerException with this message when the module returns null,
        // so a caller never receives a null repository.
        Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
        return repository;
    }

}
