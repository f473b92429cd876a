/*
 * Yields a SpeedTestService by taking a SpeedTester from its provider and handing it to the
 * module's createSpeedTestService on each get() call. SpeedTesterFactory in this package is a
 * Factory<SpeedTester> that fits that provider. A null service from the module throws
 * NullPointerException with the fixed message instead of reaching the caller.
 */
package app.speedtest;

import app.speedtest2.SpeedTester;
import app.speedtest2.SpeedTestService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestServiceFactory implements Factory<SpeedTestService> {

    public final SpeedTestModule module;
    public final Provider<SpeedTester> speedTesterProvider;

    public SpeedTestServiceFactory(SpeedTestModule module, Provider<SpeedTester> speedTesterProvider) {
        this.module = module;
        this.speedTesterProvider = speedTesterProvider;
    }

    @Override
    public SpeedTestService get() {
        // The module wraps a SpeedTester, held here as speedTesterProvider, into a SpeedTestService.
        // SpeedTestManagerFactory then consumes that service.
        SpeedTestService speedTestService = module.createSpeedTestService(this.speedTesterProvider.get());
        Preconditions.checkNotNull(speedTestService, "Cannot return null from a non-@Nullable @Provides method");
        return speedTestService;
    }
}
