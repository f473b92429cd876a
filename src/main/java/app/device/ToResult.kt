package app.device

import h.a.u.h_2

internal object ToResult : h_2<Any, Result<Any>> {
    /**
     * Always wraps the value as a Success, never a Failure.
     */
    override fun apply(o: Any): Result<Any> = Result.success(o)
}
