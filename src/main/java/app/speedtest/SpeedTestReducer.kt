/*
 * Reduces a stream of bandwidth samples into speed test states and fits the accumulator of a scan.
 * Any state other than Downloading or Uploading throws, and so does a DOWN sample during
 * Uploading.
 */
package app.speedtest

import app.speedtest.BandwidthTest.Direction.DOWN
import app.speedtest.BandwidthTest.Direction.UP

/**
 * Folds bandwidth samples into the state. Downloading turns into Uploading on the first UP sample,
 * and Uploading turns into Done once progress reaches 1f.
 */
object SpeedTestReducer : (SpeedTestState, BandwidthTest) -> SpeedTestState {
    override fun invoke(state: SpeedTestState, bandwidth: BandwidthTest) =
        when (state) {
            is SpeedTestState.Downloading -> when (bandwidth.direction) {
                // Each DOWN sample overwrites the download figure and its progress, and copy keeps
                // the ping.
                DOWN -> state.copy(download = bandwidth.megabits, downloadProgress = bandwidth.progress)
                // Ping and the last download value carry over, and the first UP sample's figures
                // start the upload.
                UP -> SpeedTestState.Uploading(
                    ping = state.ping,
                    download = state.download,
                    upload = bandwidth.megabits,
                    uploadProgress = bandwidth.progress
                )
            }
            is SpeedTestState.Uploading -> when (bandwidth.direction) {
                DOWN -> throw IllegalArgumentException("Uploading + DOWN")
                UP -> {
                    // For example, progress 0.5f stays Uploading with updated figures. Progress of
                    // 1f or more yields Done, which carries only ping, download and the final
                    // upload.
                    if (bandwidth.progress >= 1f) {
                        SpeedTestState.Done(
                            ping = state.ping,
                            download = state.download,
                            upload = bandwidth.megabits
                        )
                    } else {
                        state.copy(upload = bandwidth.megabits, uploadProgress = bandwidth.progress)
                    }
                }
            }
            else -> {
                // This case is reached when a sample arrives after Done, for example.
                throw IllegalArgumentException("${state.javaClass.simpleName} + rolling average")
            }

        }
}
