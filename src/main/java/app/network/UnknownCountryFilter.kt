/*
 * Drops successful attempts whose destination code is "XX"; failed attempts always pass.
 */
package app.network

import app.analytics.ConnectionAttempt
import io.reactivex.functions.Predicate

object UnknownCountryFilter : Predicate<ConnectionAttempt> {
    override fun test(attempt: ConnectionAttempt): Boolean = !attempt.isSuccessful || attempt.toCountryCode != "XX"
}
