/*
 * Turns a SpeedTestService into a SpeedTestManager through SpeedTestModule.createSpeedTestManager,
 * resolving the service from its provider on each get() and checking the result for null.
 */
package app.speedtest;

import app.speedtest2.SpeedTestService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestManagerFactory implements Factory<SpeedTestManager> {

    public final SpeedTestModule module;
    public final Provider<SpeedTestService> speedTestServiceProvider;

    public SpeedTestManagerFactory(SpeedTestModule module, Provider<SpeedTestService> speedTestServiceProvider) {
        this.module = module;
        this.speedTestServiceProvider = speedTestServiceProvider;
    }

    @Override
    public SpeedTestManager get() {
        // Last link of SpeedTester, then SpeedTestService, then SpeedTestManager.
        // PinAuthProvider pulls this manager into PinAuth.
        SpeedTestManager speedTestManager = module.createSpeedTestManager(this.speedTestServiceProvider.get());
        // A null from createSpeedTestManager throws NullPointerException with this message instead
        // of being handed on.
        Preconditions.checkNotNull(speedTestManager, "Cannot return null from a non-@Nullable @Provides method");
        return speedTestManager;
    }
}
