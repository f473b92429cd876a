package app.dashboard.status

import i.a.y.f_2

class FunctionMapper(
    private val function: (Any?) -> Any?
) : f_2<Any?, Any?> {

    /**
     * Passes the value straight through the wrapped function, nulls included.
     */
    override fun apply(value: Any?): Any? {
        return function(value)
    }
}
