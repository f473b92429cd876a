package app.speedtest

import app.speedtest2.SpeedTestService
import app.speedtest2.SpeedTester

/**
 * Wires SpeedTester into SpeedTestService, then into SpeedTestManager.
 */
class SpeedTestModule {

    fun createExecutor() = SpeedTester()

    fun createSpeedTestEngine(executor: SpeedTester) = SpeedTestService(executor)

    fun createSpeedTestManager(rxSpeedtest: SpeedTestService) = SpeedTestManager(rxSpeedtest)
}
