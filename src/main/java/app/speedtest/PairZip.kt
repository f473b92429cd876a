/*
 * Joins elapsed milliseconds and byte count into one pair for combineLatest.
 */
package app.speedtest

import io.reactivex.functions.BiFunction

object PairZip : BiFunction<Long, Long, Pair<Long, Long>> {

    override fun apply(ms: Long, bytes: Long) = Pair(ms, bytes)
}
