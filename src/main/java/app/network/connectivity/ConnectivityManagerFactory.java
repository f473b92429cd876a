/*
 * Turns a Context from its provider into an Android ConnectivityManager through the module's
 * getConnectivityManager, which is called again on each get(). A Provider of this type is what
 * ConnectivityMonitorFactory consumes. A null manager is rejected with NullPointerException.
 */
package app.network.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {

    public final ConnectivityModule module;
    public final Provider<Context> contextProvider;

    public ConnectivityManagerFactory(ConnectivityModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityManager get() {
        ConnectivityManager manager = module.getConnectivityManager(this.contextProvider.get());
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }
}
