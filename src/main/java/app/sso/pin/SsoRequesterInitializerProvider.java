/*
 * Passes the Context from its provider to PinAuthFactory.createSsoRequesterInitializer and returns
 * the result, refusing null. It keeps no instance, so each get() asks the module again with a
 * freshly resolved Context.
 */
package app.sso.pin;

import android.content.Context;

import app.sso.requester.SsoRequesterInitializer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SsoRequesterInitializerProvider implements Factory<SsoRequesterInitializer> {
    public final PinAuthFactory module;
    public final Provider<Context> contextProvider;

    public SsoRequesterInitializerProvider(PinAuthFactory module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public SsoRequesterInitializer get() {
        // Returns an SsoRequesterInitializer built from Context. PinAuthProvider consumes this
        // type when assembling PinAuth.
        SsoRequesterInitializer initializer = module.createSsoRequesterInitializer(this.contextProvider.get());
        // A null initializer throws NullPointerException here, before it can reach PinAuth's
        // construction.
        Preconditions.checkNotNull(initializer, "Cannot return null from a non-@Nullable @Provides method");
        return initializer;
    }
}
