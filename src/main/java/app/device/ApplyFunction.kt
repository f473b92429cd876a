package app.device

/**
 * Calls f(v1, v2) with second's value as v2; if second is not a Success, the result keeps second's state.
 */
class ApplyFunction<T : Any, V : Any, out R : Any>(val second: Result<V>, val f: (T, V) -> R) : (T) -> Result<R> {

    override fun invoke(v1: T): Result<R> {
        return second.map { v2 -> f(v1, v2) }
    }

}
