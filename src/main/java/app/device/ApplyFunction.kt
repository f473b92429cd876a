package app.device

/**
 * Calls f(v1, v2) with a's value; if a is not a Success, the result keeps a's state.
 */
class ApplyFunction<T : Any, out R : Any>(val a: Result<T>, val f: (T, T) -> R) : (T) -> Result<R> {

    override fun invoke(v1: T): Result<R> {
        return a.map { v2 -> f(v1, v2) }
    }

}
