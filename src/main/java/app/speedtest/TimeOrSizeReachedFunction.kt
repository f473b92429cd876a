/*
 * Adapts the accumulator's stop check into a Kotlin function for PredicateAdapter.
 */
package app.speedtest

class TimeOrSizeReachedFunction(private val accumulator: BandwidthTest.BandwidthAccumulator) : Function1<Pair<Long, Long>, Boolean> {

    override fun invoke(sample: Pair<Long, Long>) = accumulator.timeOrSizeReached(sample)
}
