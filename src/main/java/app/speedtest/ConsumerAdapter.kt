package app.speedtest

import io.reactivex.functions.Consumer

/**
 * Lets a one-argument Kotlin lambda be passed where Consumer is expected.
 */
class ConsumerAdapter(private val consumer: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(value: Any?) {
        consumer.invoke(value)
    }
}
