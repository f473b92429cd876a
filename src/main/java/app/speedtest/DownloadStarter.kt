package app.speedtest

class DownloadStarter(private val speedTest: SpeedTestManager) : h.a.u.h_2<Any?, Any?> {
    override fun apply(o1: Any?): Any? {
        val pair = o1 as Pair<*, *>
        val inner = pair.component1() as Pair<*, *>
        // Both values built here pair inner with a Downloading state: one with the averaged ping,
        // one with null.
        return speedTest.averagePing()
            .c(SizeToState(inner))
            .a(Pair(inner, SpeedTestState.Downloading(null)))
    }
}
