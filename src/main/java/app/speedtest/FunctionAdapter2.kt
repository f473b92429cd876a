package app.speedtest

import io.reactivex.functions.Function

/**
 * Returns the result of function for the input, with nothing added.
 */
class FunctionAdapter2(private val function: (Any?) -> Any?) : Function<Any, Any?> {
    override fun apply(o: Any): Any? {
        return function.invoke(o)
    }
}
