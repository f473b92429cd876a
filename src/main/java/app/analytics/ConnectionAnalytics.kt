/*
 * Sends every connection attempt to Firebase Analytics as a "connect" event and records exceptions
 * to Crashlytics. A successful attempt also starts a "tunnel_duration" performance trace, which is
 * kept in one shared field, so any trace from an earlier success is stopped first.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.alvavia.teleport.application.App
import timber.log.Timber

object ConnectionAnalytics {

    const val CONNECTION = "connect"

    private var currentTrace: Trace? = null

    fun logConnectionAttempt(attempt: ConnectionAttempt) {
        Timber.d(attempt.toString())

        val params = Bundle().apply {
            // Stored as a long, 1 for success and 0 otherwise, rather than as a boolean.
            putLong("connection_successful", if (attempt.isSuccessful) 1 else 0)
            putString("connection_type", if (attempt.isP2p) "p2p" else "turn")
            putString("connection_from", attempt.fromCountryCode)
            putString("connection_to", attempt.toCountryCode)
        }

        FirebaseAnalytics.getInstance(App.getContext()).logEvent(CONNECTION, params)

        if (attempt.isSuccessful) {
            // Stopping before reassigning keeps at most one trace running; without it the earlier
            // trace would be dropped unstopped.
            currentTrace?.stop()
            currentTrace = null

            val duration = FirebasePerformance.getInstance().newTrace("tunnel_duration")
            duration.start()

            currentTrace = duration
        }
    }

    @JvmStatic
    fun recordException(exception: Throwable?, message: String?) {
        FirebaseCrashlytics.getInstance().recordException(RuntimeException(message, exception))
    }
    
}
