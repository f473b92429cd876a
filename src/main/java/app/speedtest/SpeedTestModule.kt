/*
 * Wires the speed-test chain by hand: a SpeedTester feeds the SpeedTestService, which the
 * SpeedTestManager wraps, and each call builds a new instance.
 */
package app.speedtest

import app.speedtest2.SpeedTestService
import app.speedtest2.SpeedTester

class SpeedTestModule {

    fun createSpeedTester() = SpeedTester()

    fun createSpeedTestService(speedTester: SpeedTester) = SpeedTestService(speedTester)

    fun createSpeedTestManager(speedTestService: SpeedTestService) = SpeedTestManager(speedTestService)
}
