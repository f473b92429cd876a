/*
 * A Runnable that redraws the given horizontal bar chart each time it runs.
 */
package app.dashboard.speedtest

import com.github.mikephil.charting.charts.HorizontalBarChart

class ChartInvalidator(
        private val chart: HorizontalBarChart
) : Runnable {

    override fun run() {
        chart.invalidate()
    }
}
