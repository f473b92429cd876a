/*
 * Lets a Kotlin lambda on untyped values serve as an Rx Function.
 */
package app.speedtest

import io.reactivex.functions.Function

class UntypedFunctionAdapter(private val function: (Any?) -> Any?) : Function<Any, Any?> {
    override fun apply(value: Any): Any? {
        return function.invoke(value)
    }
}
