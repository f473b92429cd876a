package app.device

import h.a.u.h_2

internal object ToFailure : h_2<Any, Result<Any>> {
    /**
     * Input that is not a Throwable throws ClassCastException here instead of giving a Failure.
     */
    override fun apply(o: Any): Result<Any> = Result.failure(o as Throwable)
}
