/*
 * Adapts a Kotlin lambda into a java.util.function.Function, passing values through unchanged.
 */
package app.dashboard.status

import java.util.function.Function

class FunctionMapper(
    private val function: (Any?) -> Any?
) : Function<Any?, Any?> {

    override fun apply(value: Any?): Any? {
        return function(value)
    }
}
