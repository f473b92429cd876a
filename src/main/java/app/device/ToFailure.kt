package app.device

import io.reactivex.functions.Function

internal object ToFailure : Function<Any, Result<Any>> {
    /**
     * Input that is not a Throwable throws ClassCastException here instead of giving a Failure.
     */
    override fun apply(o: Any): Result<Any> = Result.failure(o as Throwable)
}
