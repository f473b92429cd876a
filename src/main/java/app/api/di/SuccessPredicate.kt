/*
 * Makes the same isComplete test as ResultPredicate.
 */
package app.api.di

import app.device.Result
import io.reactivex.functions.Predicate

object SuccessPredicate : Predicate<Result<Any>> {
    override fun test(item: Result<Any>) = item.isComplete()
}
