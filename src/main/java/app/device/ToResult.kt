/*
 * Wraps any Rx item in Success, for mapping streams into Result.
 */
package app.device

import io.reactivex.functions.Function

internal object ToResult : Function<Any, Result<Any>> {
    override fun apply(value: Any): Result<Any> = Result.success(value)
}
