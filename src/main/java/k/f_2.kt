package k

import java.io.Serializable

/**
 *
 * A discriminated union that encapsulates a successful outcome with a value of type [T]
 * or a failure with an arbitrary [Throwable] exception.
 */
@Suppress( "INAPPLICABLE_JVM_NAME")
inline class f_2<out T> @PublishedApi internal constructor(
	@PublishedApi
	internal val value: Any?
) : Serializable {
	 companion object a

    /**
     * Returns the encapsulated exception if this instance represents failure or `null`
     * if it is a success.
     */
    fun b(): Throwable? = if (value is b) value.exception else null

    /**
     * Returns `true` if this instance represents a failure.
     */
    fun c(): Boolean = value is b

    /**
     * Returns `true` if this instance represents a successful outcome.
     */
    fun d(): Boolean = value !is b

    /**
     * A failure is stored as a b wrapper in value. Any other value, including null, counts as a
     * success, so a null success prints as Success(null).
     */
    public override fun toString(): String =
        if (value is b) value.toString() else "Success($value)"
    /**
     * Represents the failure.
     */
    class b(
        @JvmField
        val exception: Throwable
    ) : Serializable {
        /**
         * Two failures are equal only when their exceptions are equal. Throwable's default
         * equality is identity.
         */
        override fun equals(other: Any?): Boolean = other is b && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
