/*
 * Models an async value as Idle, Loading, Success or Failure. map and flatMap run the function
 * only on Success and turn anything it throws into Failure. The other states hold no value, so
 * they pass through unchanged, cast to the new type. The Factory companion builds each state.
 */
package app.device

sealed class Result<out T : Any> {

    /**
     * True only for Success and Failure; Idle and Loading are not done yet.
     */
    fun isComplete() = this is Success || this is Failure

    fun ifSuccess(action: (T) -> Unit) {
        when (this) {
            is Idle -> {}
            is Loading -> {}
            is Success -> action(result)
            is Failure -> {}
        }
    }

    fun getOrElse(other: @UnsafeVariance T): T {
        return when (this) {
            is Idle -> other
            is Loading -> other
            is Success -> result
            is Failure -> other
        }
    }

    abstract fun <U : Any> flatMap(f: (T) -> Result<U>): Result<U>

    abstract fun <U : Any> map(f: (T) -> U): Result<U>

    class Idle<out T : Any> : Result<T>() {

        // Idle carries no value, so the same instance is returned under the new type.
        override fun <U : Any> flatMap(f: (T) -> Result<U>) = this as Result<U>

        override fun <U : Any> map(f: (T) -> U) = this as Result<U>

        override fun toString() = "Idle()"
    }

    class Loading<out T : Any> : Result<T>() {

        override fun <U : Any> flatMap(f: (T) -> Result<U>) = this as Result<U>

        override fun <U : Any> map(f: (T) -> U) = this as Result<U>

        override fun toString() = "Loading()"
    }

    class Success<out T : Any>(val result: T) : Result<T>() {

        override fun <U : Any> flatMap(f: (T) -> Result<U>): Result<U> {
            return try {
                f(result)
            } catch (t: Throwable) {
                Result.failure(t)
            }
        }

        /**
         * Delegates to Factory.runCatching, so a null result becomes Failure as well as a thrown
         * error.
         */
        override fun <U : Any> map(f: (T) -> U) = Result.runCatching { f(result) }

        override fun equals(other: Any?) = this === other || (other is Success<*> && result == other.result)

        override fun hashCode() = result.hashCode()

        override fun toString() = "Success(result=$result)"
    }

    class Failure<out T : Any>(val throwable: Throwable) : Result<T>() {

        override fun <U : Any> flatMap(f: (T) -> Result<U>) = this as Result<U>

        override fun <U : Any> map(f: (T) -> U) = this as Result<U>

        override fun equals(other: Any?) = this === other || (other is Failure<*> && throwable == other.throwable)

        override fun hashCode() = throwable.hashCode()

        override fun toString() = "Failure(throwable=$throwable)"
    }

    companion object Factory {

        fun <T : Any> idle(): Result<T> = Idle()

        fun <T : Any> loading(): Result<T> = Loading()

        fun <T : Any> success(result: T): Result<T> = Success(result)

        fun <T : Any> failure(throwable: Throwable): Result<T> = Failure(throwable)

        /**
         * Wraps the supplier's value in Success. A thrown Throwable, or a null that fails the !!
         * check, becomes Failure.
         */
        fun <T : Any> runCatching(supplier: () -> T?): Result<T> {
            try {
                return success(supplier()!!)
            } catch (e: Throwable) {
                return failure(e)
            }
        }
    }
}
