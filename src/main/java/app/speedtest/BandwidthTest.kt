/*
 * Turns a stream of transferred-byte counts into speed samples. BandwidthAccumulator pairs each
 * latest byte count with the milliseconds elapsed since subscription, ticked every rateWindowMs.
 * It emits one BandwidthTest per pair until the time limit or the full size is reached, and the
 * sample that meets that condition is emitted too. BandwidthTest itself is a value type compared
 * by exact float values.
 */
package app.speedtest

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit
import kotlin.math.max

class BandwidthTest(
    val direction: Direction,
    val megabits: Float,
    val progress: Float
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BandwidthTest) return false

        if (direction != other.direction) return false
        // compareTo instead of == makes NaN equal itself and 0.0 differ from -0.0, in line with
        // Float.hashCode.
        if (megabits.compareTo(other.megabits) != 0) return false
        if (progress.compareTo(other.progress) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = direction.hashCode()
        result = 31 * result + megabits.hashCode()
        result = 31 * result + progress.hashCode()
        return result
    }

    override fun toString(): String {
        return "BandwidthTest(direction=$direction, megabits=$megabits, progress=$progress)"
    }

    enum class Direction {
        UP, DOWN;
    }

    class BandwidthAccumulator(
        private val direction: Direction,
        private val sizeBytes: Long,
        private val timeLimitMs: Long,
        private val rateWindowMs: Long
    ) : FlowableTransformer<Long, BandwidthTest> {

        // Pairs elapsed time with transferred bytes until the time limit or the full size is reached
        override fun apply(upstream: Flowable<Long>): Publisher<BandwidthTest> =
            Flowable.combineLatest(delayedTimestamp(rateWindowMs), upstream, PairZip)
                .takeUntil(PredicateAdapter(TimeOrSizeReachedFunction(this)))
                .map(FunctionAdapter(ToBandwidthTestFunction(this)))

        fun timeOrSizeReached(sample: Pair<Long, Long>) = (sample.first >= timeLimitMs) || (sample.second == sizeBytes)

        fun toBandwidthTest(sample: Pair<Long, Long>): BandwidthTest {
            val (millis, length) = sample
            // Progress follows whichever of time or size is further along: 4000 of 10000 ms with
            // 15 of 25 MB gives max(0.4, 0.6) = 0.6.
            return BandwidthTest(direction, calculateMbps(millis, length), max(millis.toFloat() / timeLimitMs, length.toFloat() / sizeBytes))
        }

        companion object {
            object CurrentTimeMillis : () -> Long {
                override fun invoke() = System.currentTimeMillis()
            }

            class DelayedStart(val delayMs: Long) : Function<Long, Publisher<Long>> {
                override fun apply(start: Long): Publisher<Long> = Flowable.interval(delayMs, TimeUnit.MILLISECONDS).map(ElapsedSince(start))
            }

            /**
             * The start time is read at subscription, so each subscriber measures from its own
             * start, and the first tick comes after delayMs.
             */
            fun delayedTimestamp(delayMs: Long): Flowable<Long> = Single.fromCallable(CallableAdapter(CurrentTimeMillis)).flatMapPublisher(DelayedStart(delayMs))

            /**
             * Converts bytes to 1024-based megabits per second: 2,621,440 bytes in 1000 ms gives
             * 20. With float division, 0 ms and some bytes gives Infinity.
             */
            fun calculateMbps(ms: Long, bytes: Long) = 8f * bytes / 1024 / 1024 / ms * 1000
        }
    }
}
