/*
 * Builds a PinAuth from three dependencies: a SsoRequesterInitializer, a ClientIdRepository and a
 * SpeedTestManager. Each is taken from its provider in that order when get() runs and passed to
 * createPinAuth on the PinAuthFactory field named module. ApiRepositoryFactory is a
 * Factory<ClientIdRepository>, so PinAuth can sit on top of the API client and PinStore chain. A
 * null PinAuth throws NullPointerException.
 */
package app.sso.pin;

import app.api.di.ClientIdRepository;
import app.speedtest.SpeedTestManager;
import app.sso.requester.SsoRequesterInitializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PinAuthProvider implements Factory<PinAuth> {
    public final PinAuthFactory module;
    public final Provider<SsoRequesterInitializer> requesterInitializerProvider;
    public final Provider<ClientIdRepository> clientIdRepositoryProvider;
    public final Provider<SpeedTestManager> speedTestManagerProvider;

    public PinAuthProvider(PinAuthFactory module, Provider<SsoRequesterInitializer> requesterInitializerProvider, Provider<ClientIdRepository> clientIdRepositoryProvider, Provider<SpeedTestManager> speedTestManagerProvider) {
        this.module = module;
        this.requesterInitializerProvider = requesterInitializerProvider;
        this.clientIdRepositoryProvider = clientIdRepositoryProvider;
        this.speedTestManagerProvider = speedTestManagerProvider;
    }

    @Override
    public PinAuth get() {
        PinAuth pinAuth = module.createPinAuth(this.requesterInitializerProvider.get(), this.clientIdRepositoryProvider.get(), this.speedTestManagerProvider.get());
        Preconditions.checkNotNull(pinAuth, "Cannot return null from a non-@Nullable @Provides method");
        return pinAuth;
    }

}
