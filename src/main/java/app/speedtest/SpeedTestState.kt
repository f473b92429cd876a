/*
 * Lists the states of one speed test, each carrying its share of an overall progress on a 26-step
 * scale. Pinging sits at step 1, download fills steps 6 to 16 and upload fills steps 16 to 26.
 * Idle, Done and Error are also UiEffect.
 */
package app.speedtest

import app.mvi.state.UiEffect

sealed class SpeedTestState(
    val progress: Float
) {

    object Idle : SpeedTestState(0f), UiEffect

    object Connecting : SpeedTestState(0f)

    object Pinging : SpeedTestState(1f / 26f)

    data class Done(
        val ping: Int?,
        val download: Float,
        val upload: Float
    ) : SpeedTestState(1f), UiEffect

    data class Error(
        val cause: Throwable
    ) : SpeedTestState(1f), UiEffect

    data class Downloading(
        val ping: Int?,
        val download: Float = 0f,
        val downloadProgress: Float = 0f
    ) : SpeedTestState(downloadScale(downloadProgress))

    data class Uploading(
        val ping: Int?,
        val download: Float,
        val upload: Float,
        val uploadProgress: Float
    ) : SpeedTestState(uploadScale(uploadProgress))

    // Maps a phase's own progress onto the overall 26-step progress scale
    companion object {

        /**
         * A half-done download gives (10 * 0.5 + 6) / 26 = 11/26, and a finished one reaches
         * 16/26, where upload starts.
         */
        fun downloadScale(f: Float) = (10 * f + 6) / 26

        fun uploadScale(f: Float) = (10 * f + 16) / 26
    }
}
