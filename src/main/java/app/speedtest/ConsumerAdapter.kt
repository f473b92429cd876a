package app.speedtest

/**
 * Lets a one-argument Kotlin lambda be passed where h.a.u.f_2 is expected.
 */
class ConsumerAdapter(private val consumer: (Any?) -> Unit) : h.a.u.f_2<Any?> {
    override fun accept(o: Any?) {
        consumer.invoke(o)
    }
}
