/*
 * Supplies an OkHttpClient by calling the module's createHttpClient on every get(), with no inputs
 * of its own; if the module returns null, the call fails with NullPointerException.
 */
package app.api.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Factory<OkHttpClient> {
    public final TeleportModule module;

    public HttpClientFactory(TeleportModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        OkHttpClient httpClient = module.createHttpClient();
        Preconditions.checkNotNull(httpClient, "Cannot return null from a non-@Nullable @Provides method");
        return httpClient;
    }
}
