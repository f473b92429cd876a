package app.speedtest;

import app.speedtest2.service.SpeedTestService;

import dagger.internal.Factory;

import e.b.k.t;

import javax.inject.Provider;

public final class SpeedTestHistoryFactory implements Factory<SpeedTestManager> {

    public final SpeedTestModule module;
    public final Provider<SpeedTestService> speedTestServiceProvider;

    public SpeedTestHistoryFactory(SpeedTestModule module, Provider<SpeedTestService> speedTestServiceProvider) {
        this.module = module;
        this.speedTestServiceProvider = speedTestServiceProvider;
    }

    @Override
    public SpeedTestManager get() {
        // Last link of SpeedTester, then SpeedTestService, then SpeedTestManager.
        // RepositoryFactory pulls this manager into PinAuth.
        SpeedTestManager speedTestManager = module.createSpeedTestManager(this.speedTestServiceProvider.get());
        t.b(speedTestManager, "Cannot return null from a non-@Nullable @Provides method");
        return speedTestManager;
    }
}
