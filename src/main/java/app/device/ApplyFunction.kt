package app.device

/**
 * Calls f(v1, v2) with a's value as v2; if a is not a Success, the result keeps a's state.
 */
class ApplyFunction<T : Any, V : Any, out R : Any>(val a: Result<V>, val f: (T, V) -> R) : (T) -> Result<R> {

    override fun invoke(v1: T): Result<R> {
        return a.map { v2 -> f(v1, v2) }
    }

}
