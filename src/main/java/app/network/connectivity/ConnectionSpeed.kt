package app.network.connectivity

import kotlin.math.roundToLong

class ConnectionSpeed(
        val download: Long,
        val upload: Long
) {
    override fun toString(): String {
        return "Download: ${formatSpeed(download)}, Upload: ${formatSpeed(upload)}"
    }

    fun formatReceiveRate() = formatSpeed(download)

    fun formatTransmitRate() = formatSpeed(upload)

    override fun equals(other: Any?): Boolean
            = this === other || other is ConnectionSpeed && download == other.download && upload == other.upload

    override fun hashCode(): Int
            = 31 * download.hashCode() + upload.hashCode()


    companion object {

        private val units = arrayOf("bps", "Kbps", "Mbps", "Gbps")

        // Output is never smaller than Mbps: 5,000,000 bps becomes "4.8 Mbps".
        private fun formatSpeed(speed: Long): String {
            val (value, unitIndex) = scale(speed.toFloat(), 0)
            // Indexes past Gbps fall back to Gbps.
            val unit = units.getOrElse(unitIndex) { units.last() }
            return "%.1f %s".format(value, unit)
        }

        // Always scales up to at least the third unit, then keeps dividing by 1024 while the value is 1024 or more.
        tailrec fun scale(speed: Float, unitIndex: Int): Pair<Float, Int> =
                if (unitIndex < 2 || speed >= 1024) scale(speed / 1024, unitIndex + 1)
                else Pair(speed, unitIndex)

        fun fromSamples(samples: List<Pair<Long, Long>>, elapsedMillis: Long): ConnectionSpeed {
            // The first pair is the earlier (down, up) byte total, and the last pair is the later
            // one.
            require(samples.size == 2) { "List should have 2 pairs." }

            val intervalInSeconds: Float = elapsedMillis.toFloat() / 1000
            val (lastDown, lastUp) = samples.first()
            val (currentDown, currentUp) = samples.last()

            // Bytes times 8 gives bits, which are then halved: 1,000,000 bytes over 2000 ms gives
            // 2,000,000. Zero elapsed time with zero change gives NaN, and roundToLong throws on
            // NaN. Rates are shown only while the tunnel is up, when the device-wide totals count
            // each byte twice: on the tunnel and on the network that carries it.
            val currentAverage: Pair<Float, Float> = Pair(
                    (currentDown - lastDown) * 8 / 2 / intervalInSeconds,
                    (currentUp - lastUp) * 8 / 2 / intervalInSeconds
            )

            return ConnectionSpeed(currentAverage.first.roundToLong(), currentAverage.second.roundToLong())
        }
    }
}
