/*
 * Zips an outcome pair and two country codes into a ConnectionAttempt, passing the pair's first
 * and second values, then fromCc, then toCc, by position.
 */
package app.network

import app.analytics.ConnectionAttempt
import io.reactivex.functions.Function3

object CountryInfoZipper : Function3<Pair<Boolean, Boolean>, String, String, ConnectionAttempt> {
    override fun apply(outcome: Pair<Boolean, Boolean>, fromCc: String, toCc: String): ConnectionAttempt
            = ConnectionAttempt(outcome.first, outcome.second, fromCc, toCc)
}
