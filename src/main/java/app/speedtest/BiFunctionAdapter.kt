package app.speedtest

/**
 * Passes both arguments to function in their given order and returns its result.
 */
class BiFunctionAdapter<T1, T2, R>(private val function: (T1, T2) -> R) : h.a.u.b<T1, T2, R> {
    override fun a(o: T1, sample: T2): R {
        return function.invoke(o, sample)
    }

}
