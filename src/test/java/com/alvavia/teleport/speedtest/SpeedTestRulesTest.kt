/*
 * Checks the speed test rules without any UI. It covers how SpeedTestReducer folds BandwidthTest
 * samples into states, the 26-step progress scale, and how BandwidthAccumulator turns byte counts
 * into Mbps samples and ends a direction on size or time. It also checks what markDone keeps, the
 * button state for each speed test state, and how PingSingle reads the summary line of ping
 * output. Each test builds its own objects; only the ping test changes a system property, and it
 * restores it in finally.
 */
package com.alvavia.teleport.speedtest

import app.dashboard.speedtest.SpeedTestButtonState
import app.ping.PingSingle
import app.speedtest.BandwidthTest
import app.speedtest.BandwidthTest.BandwidthAccumulator
import app.speedtest.BandwidthTest.Direction.DOWN
import app.speedtest.BandwidthTest.Direction.UP
import app.speedtest.SpeedTestManager
import app.speedtest.SpeedTestReducer
import app.speedtest.SpeedTestState
import app.speedtest.SpeedTestState.Done
import app.speedtest.SpeedTestState.Downloading
import app.speedtest.SpeedTestState.Uploading
import app.speedtest2.SpeedTestService
import app.speedtest2.SpeedTester
import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestViewModel
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit

class SpeedTestRulesTest {

    private val mib = 1024L * 1024

    @Test
    fun reducerFoldsSamplesIntoDownloadUploadAndDone() {
        val downloading = Downloading(7)
        // A download sample replaces the speed and progress while keeping the ping of 7.
        assertEquals(Downloading(7, 40f, 0.5f), SpeedTestReducer(downloading, BandwidthTest(DOWN, 40f, 0.5f)))
        // An upload sample after a finished download starts Uploading, keeping the ping and the
        // download speed.
        val uploading = SpeedTestReducer(Downloading(7, 40f, 1f), BandwidthTest(UP, 9f, 0.1f))
        assertEquals(Uploading(7, 40f, 9f, 0.1f), uploading)
        assertEquals(Uploading(7, 40f, 12f, 0.9f), SpeedTestReducer(uploading, BandwidthTest(UP, 12f, 0.9f)))
        // An upload sample at progress 1 ends in Done with that upload speed.
        assertEquals(Done(7, 40f, 13f), SpeedTestReducer(uploading, BandwidthTest(UP, 13f, 1f)))
        // The time limit ends a direction a little past it.
        assertEquals(Done(7, 40f, 13f), SpeedTestReducer(uploading, BandwidthTest(UP, 13f, 1.01f)))
        // Samples that do not fit the state are rejected: a download sample while uploading, any
        // sample while pinging, and an upload sample after Done.
        listOf(uploading to DOWN, SpeedTestState.Pinging to DOWN, Done(7, 1f, 1f) to UP).forEach { (state, direction) ->
            val error = runCatching { SpeedTestReducer(state, BandwidthTest(direction, 1f, 0.5f)) }.exceptionOrNull()
            assertTrue("$state + $direction", error is IllegalArgumentException)
        }
    }

    @Test
    fun progressRunsOnTheTwentySixStepScale() {
        assertEquals(0f, SpeedTestState.Idle.progress)
        assertEquals(0f, SpeedTestState.Connecting.progress)
        assertEquals(1f / 26, SpeedTestState.Pinging.progress)
        assertEquals(6f / 26, Downloading(1).progress)
        // The download spans steps 6 to 16, so halfway is 6 + 10 × 0.5 = 11; the upload then spans
        // 16 to 26.
        assertEquals(11f / 26, Downloading(1, 3f, 0.5f).progress, 1e-6f)
        assertEquals(16f / 26, Downloading(1, 3f, 1f).progress, 1e-6f)
        assertEquals(16f / 26, Uploading(1, 3f, 0f, 0f).progress, 1e-6f)
        assertEquals(1f, Uploading(1, 3f, 2f, 1f).progress, 1e-6f)
        assertEquals(1f, Done(1, 3f, 2f).progress)
        // Done and Error both sit at the top of the scale.
        assertEquals(1f, SpeedTestState.Error(Exception()).progress)
    }

    @Test
    fun accumulatorStopsOnSizeOrTimeWithMbpsAndProgress() {
        // Arguments are milliseconds, then bytes: 2,621,440 bytes in 1000 ms gives 20, which fits
        // bytes × 8 / 1,048,576 per second, the same as 20 MiB in 5000 ms giving 32 below.
        assertEquals(20f, BandwidthAccumulator.calculateMbps(1000, 2_621_440), 1e-4f)
        // A DOWN accumulator with a 25 MiB size limit and a 10,000 ms time limit.
        val accumulator = BandwidthAccumulator(DOWN, 25 * mib, 10_000, 100)
        // Progress is the larger of the time and size fractions.
        assertEquals(BandwidthTest(DOWN, 32f, 0.8f), accumulator.toBandwidthTest(5000L to 20 * mib))
        // 5 MiB in 8000 ms is 5 Mbps; here progress is max(0.8 by time, 0.2 by size) = 0.8, while
        // the line above got its 0.8 from size (20 of 25 MiB) against 0.5 from time.
        assertEquals(BandwidthTest(DOWN, 5f, 0.8f), accumulator.toBandwidthTest(8000L to 5 * mib))
        assertTrue(accumulator.timeOrSizeReached(10_000L to 0L))
        assertTrue(accumulator.timeOrSizeReached(1L to 25 * mib))
        // Both limits count as reached at equality, so 10,000 ms or 25 MiB is enough, but one unit
        // short of each is not.
        assertTrue(!accumulator.timeOrSizeReached(9_999L to 25 * mib - 1))

        // The full size ends the direction though the transfer goes on.
        val bySize = Flowable.just(400L, 1000L).concatWith(Flowable.never())
            .compose(BandwidthAccumulator(UP, 1000, 10_000, 20)).test()
        // The accumulator completes on its own though its source never does, and only the last
        // sample reaches progress 1.
        bySize.awaitDone(2, TimeUnit.SECONDS).assertComplete()
        assertEquals(UP to 1f, bySize.values().last().let { it.direction to it.progress })
        assertTrue(bySize.values().dropLast(1).all { it.progress < 1f })

        // The time limit ends a transfer that stalls, at the rate of the bytes it moved.
        val byTime = Flowable.just(250L).concatWith(Flowable.never())
            .compose(BandwidthAccumulator(DOWN, 1000, 200, 20)).test()
        byTime.awaitDone(2, TimeUnit.SECONDS).assertComplete()
        val last = byTime.values().last()
        assertTrue(last.progress >= 1f && byTime.values().dropLast(1).all { it.progress < 1f })
        // At least 200 ms passed before the time limit ended it, so the rate cannot exceed 250
        // bytes over 200 ms.
        assertTrue(last.megabits > 0f && last.megabits <= BandwidthAccumulator.calculateMbps(200, 250))
    }

    @Test
    fun markDoneKeepsWhatWasMeasured() {
        // A state is pushed into the manager with onNext, and markDone runs straight after it.
        val manager = SpeedTestManager(SpeedTestService(SpeedTester()))
        fun after(state: SpeedTestState): SpeedTestState {
            manager.state.onNext(state)
            manager.markDone()
            return manager.state.value!!
        }
        // A run stopped mid-download becomes Done with an upload of 0, while one stopped
        // mid-upload keeps the upload measured so far.
        assertEquals(Done(9, 30f, 0f), after(Downloading(9, 30f, 0.4f)))
        assertEquals(Done(9, 30f, 20f), after(Uploading(9, 30f, 20f, 0.4f)))
        // Before any speed is measured markDone returns to Idle, while Error and Done stay as they
        // are.
        assertEquals(SpeedTestState.Idle, after(SpeedTestState.Connecting))
        assertEquals(SpeedTestState.Idle, after(SpeedTestState.Pinging))
        val error = SpeedTestState.Error(Exception())
        assertEquals(error, after(error))
        assertEquals(Done(9, 1f, 2f), after(Done(9, 1f, 2f)))
    }

    @Test
    fun buttonOffersStartOrRetryWhileConnectedAndProgressWhileRunning() {
        fun button(state: SpeedTestState, connected: Boolean) =
            SpeedTestViewModel.getButtonStateBuilder(state).apply(connected)
        assertEquals(SpeedTestButtonState.Start(true), button(SpeedTestState.Idle, true))
        assertEquals(SpeedTestButtonState.Start(false), button(Done(1, 1f, 1f), false))
        assertEquals(SpeedTestButtonState.Retry(true), button(SpeedTestState.Error(Exception()), true))
        assertEquals(SpeedTestButtonState.Retry(false), button(SpeedTestState.Error(Exception()), false))
        // Working ignores connected and carries the percentage: Pinging is 1/26, and 100/26 = 3.85
        // rounds to 4.
        assertEquals(SpeedTestButtonState.Working(4), button(SpeedTestState.Pinging, true))
        assertEquals(SpeedTestButtonState.Working(42), button(Downloading(1, 3f, 0.5f), false))
        // A working button is never enabled.
        assertEquals(false, SpeedTestButtonState.Working(42).isEnabled)
    }

    @Test
    fun pingTakesTheAverageOfTheSummaryLine() {
        val binary = System.getProperty("teleport.ping.binary")
        val script = File.createTempFile("ping", ".sh").apply { deleteOnExit() }
        try {
            // A shell script replaces the ping binary: it prints a header, exits with 2 for the
            // host nowhere, and otherwise prints a summary whose average is its second argument
            // followed by .25.
            script.writeText(
                "#!/bin/sh\necho \"PING \$3 with \$1 \$2\"\n" +
                    "[ \"\$3\" = nowhere ] && exit 2\n" +
                    "echo \"rtt min/avg/max/mdev = 0.038/\$2.25/20.5/0.010 ms\"\n"
            )
            script.setExecutable(true)
            System.setProperty("teleport.ping.binary", script.path)
            // 5.25 holds only if PingSingle passes the count 5 as the second argument and the host
            // third, and reads the average from the summary line.
            assertEquals(5.25f, PingSingle(5, "router").blockingGet())
            val error = runCatching { PingSingle(5, "nowhere").blockingGet() }.exceptionOrNull()
            // A non-zero exit fails the Single.
            assertTrue(error != null)

            // Debian's ping, as the tests run it.
            System.setProperty("teleport.ping.binary", "ping")
            // A single real ping of loopback must average between 0 and 50.
            assertTrue(PingSingle(1, "127.0.0.1").blockingGet() in 0f..50f)
        } finally {
            // Restores the earlier value, or clears the property if it had none.
            if (binary == null) System.clearProperty("teleport.ping.binary") else System.setProperty("teleport.ping.binary", binary)
        }
    }
}
