/*
 * Supplies a SpeedTester by calling the module's parameterless createSpeedTester on every get(),
 * so whether testers are shared is up to the module; a null result throws NullPointerException.
 */
package app.speedtest;

import app.speedtest2.SpeedTester;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SpeedTesterFactory implements Factory<SpeedTester> {

    public final SpeedTestModule module;

    public SpeedTesterFactory(SpeedTestModule module) {
        this.module = module;
    }

    @Override
    public SpeedTester get() {
        SpeedTester speedTester = module.createSpeedTester();
        Preconditions.checkNotNull(speedTester, "Cannot return null from a non-@Nullable @Provides method");
        return speedTester;
    }
}
