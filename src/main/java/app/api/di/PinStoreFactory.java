/*
 * Hands out the PinStore made by TeleportModule.createClientIdPrefs; nothing is cached, so each
 * get() reaches the module again, and a null result throws NullPointerException with the message
 * below.
 */
package app.api.di;

import app.network.api.pin.PinStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PinStoreFactory implements Factory<PinStore> {
    public final TeleportModule module;

    public PinStoreFactory(TeleportModule module) {
        this.module = module;
    }

    @Override
    public PinStore get() {
        // Produces a PinStore through createClientIdPrefs and depends on nothing but the module.
        PinStore pinStore = this.module.createClientIdPrefs();
        Preconditions.checkNotNull(pinStore, "Cannot return null from a non-@Nullable @Provides method");
        return pinStore;
    }

}
