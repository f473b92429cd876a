/*
 * Wraps an Rx item, which must be a Throwable, in Failure.
 */
package app.device

import io.reactivex.functions.Function

internal object ToFailure : Function<Any, Result<Any>> {
    override fun apply(value: Any): Result<Any> = Result.failure(value as Throwable)
}
