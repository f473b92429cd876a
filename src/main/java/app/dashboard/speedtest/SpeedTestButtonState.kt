/*
 * Describes the three looks of the speed test button, each pairing an enabled flag with a
 * background drawable and an optional label string resource.
 */
package app.dashboard.speedtest

import com.alvavia.teleport.R

sealed class SpeedTestButtonState(internal open val isEnabled: Boolean, val iconRes: Int, val labelRes: Int?) {

    data class Start(override val isEnabled: Boolean) : SpeedTestButtonState(
            isEnabled,
            R.drawable.bg_speedtest_start_button,
            R.string.run_speedtest
    )

    /**
     * Always disabled and carries no label, so the view shows progress rather than text.
     */
    data class Working(val progress: Int) : SpeedTestButtonState(
            false,
            R.drawable.bg_speedtest_start_button,
            null
    )

    data class Retry(override val isEnabled: Boolean) : SpeedTestButtonState(
            isEnabled,
            R.drawable.bg_speedtest_retry_button,
            R.string.try_again
    )

}
