package k

import java.io.Serializable

/**
 *
 * A discriminated union that encapsulates a successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
@Suppress( "INAPPLICABLE_JVM_NAME")
inline class Result<out T> @PublishedApi internal constructor(
	@PublishedApi
	internal val value: Any?
) : Serializable {
	 companion object

    /**
     * Returns the encapsulated exception if this instance represents failure or `null`
     * if it is a success.
     */
    fun exceptionOrNull(): Throwable? = if (value is Failure) value.exception else null

    /**
     * Returns `true` if this instance represents a failure.
     */
    fun isFailure(): Boolean = value is Failure

    /**
     * Returns `true` if this instance represents a successful outcome.
     */
    fun isSuccess(): Boolean = value !is Failure

    /**
     * A failure is stored in value as a Failure. Any other value, including null, counts as a
     * success, so a null success prints as Success(null).
     */
    public override fun toString(): String =
        if (value is Failure) value.toString() else "Success($value)"
    /**
     * Represents the failure.
     */
    class Failure(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        /**
         * Two failures are equal only when their exceptions are equal. Throwable's default
         * equality is identity.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
