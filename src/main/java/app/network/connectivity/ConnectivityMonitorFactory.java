/*
 * Creates a ConnectivityMonitor from a Lifecycle and a ConnectivityManager, taking each from its
 * provider when get() runs and passing both to the module's createMonitor. Nothing is cached, so
 * every get() asks the module again. A null monitor becomes a NullPointerException instead of
 * being returned to the caller.
 */
package app.network.connectivity;

import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;

import com.alvavia.teleport.network.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * ConnectivityManagerFactory supplies this factory's manager, and NetworkFactory consumes its
 * monitor, so the graph builds the manager, then the monitor, then the network.
 */
public final class ConnectivityMonitorFactory implements Factory<ConnectivityMonitor> {

    public final ConnectivityModule module;
    public final Provider<Lifecycle> lifecycleProvider;
    public final Provider<ConnectivityManager> connectivityManagerProvider;

    public ConnectivityMonitorFactory(ConnectivityModule module, Provider<Lifecycle> lifecycleProvider, Provider<ConnectivityManager> connectivityManagerProvider) {
        this.module = module;
        this.lifecycleProvider = lifecycleProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
    }

    @Override
    public ConnectivityMonitor get() {
        // The Lifecycle provider is resolved before the ConnectivityManager provider because Java
        // evaluates arguments left to right.
        ConnectivityMonitor monitor = module.createMonitor(this.lifecycleProvider.get(), this.connectivityManagerProvider.get());
        Preconditions.checkNotNull(monitor, "Cannot return null from a non-@Nullable @Provides method");
        return monitor;
    }
}
