/*
 * Ties client-id lookup to session creation, resolving the ClientIdRepository provider first and
 * then handing the repository to the SessionFactory module.
 */
package app.network.di.state;

import app.api.di.ClientIdRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Yields a WebRtcSession, which SessionFactory builds from the
 * ClientIdRepository on every get().
 */
public final class WebRtcSessionFactory implements Factory<WebRtcSession> {
    public final SessionFactory module;
    public final Provider<ClientIdRepository> clientIdRepositoryProvider;

    public WebRtcSessionFactory(SessionFactory module, Provider<ClientIdRepository> clientIdRepositoryProvider) {
        this.module = module;
        this.clientIdRepositoryProvider = clientIdRepositoryProvider;
    }

    @Override
    public WebRtcSession get() {
        // Resolving the repository provider can itself build the repository, so one get() may
        // create that dependency too.
        WebRtcSession session = module.createSession(this.clientIdRepositoryProvider.get());
        // A null session throws NullPointerException with this message instead of being returned.
        Preconditions.checkNotNull(session, "Cannot return null from a non-@Nullable @Provides method");
        return session;
    }
}
