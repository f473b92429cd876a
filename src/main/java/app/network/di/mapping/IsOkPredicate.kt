/*
 * Filter predicate that lets only true values through.
 */
package app.network.di.mapping

import io.reactivex.functions.Predicate

object IsOkPredicate : Predicate<Boolean> {
    override fun test(ok: Boolean) = ok
}
