package app.speedtest

import app.speedtest2.SpeedTester
import com.example.speedtest.service.SpeedTestService

/**
 * Wires SpeedTester into SpeedTestService, then into SpeedTestManager.
 */
class SpeedTestModule {

    fun createExecutor() = SpeedTester()

    fun createSpeedTestEngine(executor: SpeedTester) = SpeedTestService(executor)

    fun createSpeedTestManager(rxSpeedtest: SpeedTestService) = SpeedTestManager(rxSpeedtest)
}
