/*
 * Produces a Network from a Lifecycle and a ConnectivityMonitor, both taken from their providers
 * on each get() and handed to the module's createNetwork. The factory holds no state beyond the
 * module and the two providers, and a null result raises NullPointerException.
 */
package app.network;

import androidx.lifecycle.Lifecycle;

import com.alvavia.teleport.network.Network;
import com.alvavia.teleport.network.connectivity.ConnectivityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkFactory implements Factory<Network> {
    public final NetworkModule module;
    public final Provider<Lifecycle> lifecycleProvider;
    public final Provider<ConnectivityMonitor> connectivityMonitorProvider;

    public NetworkFactory(NetworkModule module, Provider<Lifecycle> lifecycleProvider, Provider<ConnectivityMonitor> connectivityMonitorProvider) {
        this.module = module;
        this.lifecycleProvider = lifecycleProvider;
        this.connectivityMonitorProvider = connectivityMonitorProvider;
    }

    @Override
    public Network get() {
        // Java evaluates arguments left to right, so the lifecycle provider is resolved before the
        // monitor provider.
        Network network = module.createNetwork(this.lifecycleProvider.get(), this.connectivityMonitorProvider.get());
        Preconditions.checkNotNull(network, "Cannot return null from a non-@Nullable @Provides method");
        return network;
    }
}
