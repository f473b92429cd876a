/*
 * Describes one connection attempt for ConnectionAnalytics to log.
 */
package app.analytics

data class ConnectionAttempt(
    val isSuccessful: Boolean,
    val isP2p: Boolean,
    val fromCountryCode: String,
    val toCountryCode: String
)
