/*
 * Rx filter that passes only Results whose isComplete is true.
 */
package app.api.di

import app.device.Result
import io.reactivex.functions.Predicate

object ResultPredicate : Predicate<Result<Any>> {
    override fun test(item: Result<Any>) = item.isComplete()
}
