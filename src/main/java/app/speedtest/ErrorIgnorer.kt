package app.speedtest

/**
 * The input must be a Throwable, and nothing else is done with it.
 */
object ErrorIgnorer : h.a.u.f_2<Any?> {
    override fun accept(o: Any?) {
        val e = o as Throwable
    }
}
