package app.api.di;

import dagger.internal.Factory;

import e.b.k.t;

import m.b0;

public final class HttpClientFactory implements Factory<b0> {
    public final TeleportModule module;

    public HttpClientFactory(TeleportModule module) {
        this.module = module;
    }

    @Override
    public b0 get() {
        // Takes no inputs, and each get() asks the module again.
        b0 httpClient = module.createHttpClient();
        t.b(httpClient, "Cannot return null from a non-@Nullable @Provides method");
        return httpClient;
    }
}
