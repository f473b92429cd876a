/*
 * Ignores the tick value and returns the wall-clock milliseconds elapsed since start.
 */
package app.speedtest

import io.reactivex.functions.Function

class ElapsedSince(private val start: Long) : Function<Long, Long> {

    override fun apply(tick: Long) = System.currentTimeMillis() - start
}
