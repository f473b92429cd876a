/*
 * Adapts the accumulator's sample conversion into a Kotlin function for FunctionAdapter.
 */
package app.speedtest

class ToBandwidthTestFunction(private val accumulator: BandwidthTest.BandwidthAccumulator) : Function1<Pair<Long, Long>, BandwidthTest> {

    override fun invoke(sample: Pair<Long, Long>) = accumulator.toBandwidthTest(sample)
}
