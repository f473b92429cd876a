package app.speedtest

/**
 * Returns the result of function for the input, with nothing added.
 */
class FunctionAdapter2(private val function: (Any?) -> Any?) : h.a.u.h_2<Any?, Any?> {
    override fun apply(o: Any?): Any? {
        return function.invoke(o)
    }
}
