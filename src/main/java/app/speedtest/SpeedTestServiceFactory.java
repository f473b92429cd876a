package app.speedtest;

import app.speedtest2.SpeedTester;
import app.speedtest2.SpeedTestService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SpeedTestServiceFactory implements Factory<SpeedTestService> {

    public final SpeedTestModule module;
    public final Provider<SpeedTester> executorProvider;

    public SpeedTestServiceFactory(SpeedTestModule module, Provider<SpeedTester> executorProvider) {
        this.module = module;
        this.executorProvider = executorProvider;
    }

    @Override
    public SpeedTestService get() {
        // The module wraps a SpeedTester, held here as executorProvider, into a SpeedTestService.
        // SpeedTestHistoryFactory then consumes that service.
        SpeedTestService speedTestService = module.createSpeedTestEngine(this.executorProvider.get());
        Preconditions.checkNotNull(speedTestService, "Cannot return null from a non-@Nullable @Provides method");
        return speedTestService;
    }
}
