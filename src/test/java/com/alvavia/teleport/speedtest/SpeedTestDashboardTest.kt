/*
 * Drives the app through AppDriver to a connected tunnel, then runs the speed test from the
 * dashboard's primary button. For each later SpeedTestManager state, it records in seen what
 * SpeedTestView showed when that state arrived. connect() must run first in every test, because it
 * sets driver, view and manager and starts the recording. The first test checks the order of
 * states, the button, progress bar and live chart during a run, the summary chart after Done, and
 * the dimmed button once disconnected. The second makes the SpeedTest server fail during the
 * download, checks the error and retry, and checks that leaving the dashboard ends a run.
 */
package com.alvavia.teleport.speedtest

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.di.component.AppComponent
import app.speedtest.SpeedTestManager
import app.speedtest.SpeedTestState
import com.alvavia.teleport.AppDriver
import com.alvavia.teleport.AppTestRunner
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import com.alvavia.teleport.dashboard.views.speedtest.SpeedTestView
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.SpeedTest

@RunWith(AppTestRunner::class)
class SpeedTestDashboardTest {

    /** What the speed test view showed when a state reached it. */
    data class Seen(
        val state: SpeedTestState, val label: String, val button: String, val enabled: Boolean,
        val alpha: Float, val progress: Int, val chartSet: String?, val chartEntries: Int
    )

    private lateinit var driver: AppDriver
    private lateinit var manager: SpeedTestManager
    /**
     * Filled in emission order by the subscription in connect(), which is never disposed, so the
     * second test clears it to record only the retried run.
     */
    private val seen = ArrayList<Seen>()
    private lateinit var view: SpeedTestView
    private val button get() = view.findViewById<Button>(R.id.primary_button)
    private fun string(id: Int) = driver.activity.getString(id)
    /**
     * True only when the text ends with " connected"; a missing view or null text counts as not
     * connected.
     */
    private fun AppDriver.connected() = activity.findViewById<TextView>(R.id.connected_text)?.text?.endsWith(" connected") == true

    private fun connect() {
        driver = AppDriver().launch()
            .click(R.id.primary_button).click(R.id.button).type(R.id.pin_input, "AB123")
            .until { activity.findViewById<TextView>(R.id.title)?.isShown == true }
            .click(R.id.button).until { connected() }
        view = driver.view(R.id.speed_test)
        // The manager comes from the app component's provider, and the skip(1) below drops the
        // first value delivered, so the state held before the run is not recorded and seen starts
        // with Connecting.
        manager = (App.getComponent() as AppComponent).speedTestManagerProvider.get()
        // Subscribed after the view, so each state has already been shown when it arrives here.
        manager.state.skip(1).subscribe { state ->
            val chart = view.findViewById<LineChart>(R.id.running_chart).data?.dataSets?.firstOrNull()
            seen += Seen(
                state, view.findViewById<TextView>(R.id.ping_label).text.toString(), button.text.toString(),
                button.isEnabled, button.alpha, view.findViewById<ProgressBar>(R.id.progress_bar).progress,
                chart?.label, chart?.entryCount ?: 0
            )
        }
    }

    /**
     * Runs after every test, even a failing one, so a server left failing by the second test does
     * not affect the next.
     */
    @After
    fun serverBack() = SpeedTest.setFailing(false)

    @Test
    fun runShowsPingLiveChartAndSummaryFromTheStandIn() {
        connect()
        assertEquals(string(R.string.run_speedtest), button.text)
        assertTrue(button.isEnabled)
        assertEquals(1f, button.alpha)
        // A view given a lifecycle that has already started subscribes at once.
        SpeedTestView(driver.activity).setLifecycle((driver.activity as LifecycleOwner).lifecycle)

        button.performClick()
        driver.until(30) { manager.state.value is SpeedTestState.Done }

        // Distinct simple names in order of first appearance, so each phase must show at least
        // once, in this order, with no Error or other kind in between.
        val kinds = seen.map { it.state.javaClass.simpleName }.distinct()
        assertEquals(listOf("Connecting", "Pinging", "Downloading", "Uploading", "Done"), kinds)
        val running = seen.filter { it.state !is SpeedTestState.Done }
        running.forEach {
            // The button is the working one, undimmed, with the progress of the state below it.
            assertEquals("", it.button)
            assertFalse(it.enabled)
            assertEquals(1f, it.alpha)
            // The bar shows the state's progress as a whole percent: halfway through the download
            // is 11/26, 100 × 11/26 = 42.3, shown as 42; anything past 1 is capped at 100.
            assertEquals(Math.round(100 * it.state.progress).coerceAtMost(100), it.progress)
        }
        assertEquals(string(R.string.testing_ping), seen.first { it.state is SpeedTestState.Pinging }.label)
        val downloads = seen.filter { it.state is SpeedTestState.Downloading }
        val uploads = seen.filter { it.state is SpeedTestState.Uploading }
        // One chart entry per sample, the upload curve starting afresh.
        downloads.forEachIndexed { i, it ->
            assertEquals(string(R.string.testing_download), it.label)
            // The i-th download sample, counted from 0, shows a set labelled Download with i + 1
            // entries; to binds after +, so the pair is "Download" with i + 1.
            assertEquals("Download" to i + 1, it.chartSet to it.chartEntries)
        }
        uploads.forEachIndexed { i, it ->
            assertEquals(string(R.string.testing_upload), it.label)
            // Counting starts again at 1 for uploads, so the chart switched to an Upload set
            // rather than appending to the download one.
            assertEquals("Upload" to i + 1, it.chartSet to it.chartEntries)
        }
        // 25 MiB or 10 s: either way the direction ran to its end.
        val download = downloads.last().state as SpeedTestState.Downloading
        assertTrue(download.downloadProgress >= 1f)

        val done = manager.state.value as SpeedTestState.Done
        assertNotNull(done.ping)
        // Done carries the download speed of the last Downloading sample.
        assertEquals(download.download, done.download)
        // 25 MiB moved in at most 10 s is at least 20 Mbps.
        assertTrue(done.download >= 20f && done.upload > 0f)
        // After Done the ping label shows the measured ping through the ping_x_ms format.
        assertEquals(string(R.string.ping_x_ms).format(done.ping), driver.text(R.id.ping_label))
        val summary = view.findViewById<HorizontalBarChart>(R.id.summary_chart)
        assertEquals(View.VISIBLE, summary.visibility)
        val bars = summary.data.dataSets.single()
        // A single bar set: download at x = 1 and upload at x = 0, each with its speed as the
        // height.
        assertEquals(listOf(1f to done.download, 0f to done.upload), bars.entries.map { it.x to it.y })
        // The axis labels match the bars: 0 reads upload and 1 reads download.
        assertEquals(listOf(string(R.string.upload), string(R.string.download)),
            listOf(0f, 1f).map { summary.xAxis.valueFormatter.getFormattedValue(it) })
        assertEquals(string(R.string.x_mbps).format(done.download), bars.formatValue(done.download))
        assertEquals(string(R.string.run_speedtest), button.text)
        assertTrue(button.isEnabled)

        // Without the tunnel the button is dimmed and refuses.
        driver.click(R.id.toggle).until { !connected() }
        assertFalse(button.isEnabled)
        assertEquals(0.5f, button.alpha)
        assertEquals(string(R.string.run_speedtest), button.text)
    }

    @Test
    fun serverStoppedMidTestGivesErrorWithRetryAndLeavingEndsTheRun() {
        connect()
        // take(1) switches the server to failing once, at the first Downloading state, so the run
        // breaks mid-transfer.
        manager.state.filter { it is SpeedTestState.Downloading }.take(1).subscribe { SpeedTest.setFailing(true) }
        button.performClick()
        driver.until(30) { manager.state.value is SpeedTestState.Error }
        // The error state shows its description in the centre label and offers an enabled retry
        // button.
        assertEquals(string(R.string.speed_test_error_description), driver.text(R.id.center_label))
        assertEquals(string(R.string.try_again), button.text)
        assertTrue(button.isEnabled)

        SpeedTest.setFailing(false)
        // Cleared so only the retried run is recorded; the wait below stops at Pinging and leaves
        // that run going.
        seen.clear()
        button.performClick()
        driver.until { manager.state.value == SpeedTestState.Pinging }

        // Opening the debug screen stops the dashboard: the run ends and no later state comes.
        driver.click(R.id.nav_debug_info)
        // The reset to Idle is already done by the time the click returns.
        assertEquals(SpeedTestState.Idle, manager.state.value)
        driver.settle(5000)
        // Settling for 5000 gives any late state time to arrive, yet exactly these three must be
        // recorded.
        assertEquals(listOf("Connecting", "Pinging", "Idle"), seen.map { it.state.javaClass.simpleName })
        driver.back()
        assertEquals(string(R.string.run_speedtest), button.text)
        assertTrue(button.isEnabled)
    }
}
