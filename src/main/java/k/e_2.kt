package k

import java.io.Serializable

/**
 * A generic data class that contains two values.
 */
data class e_2<out A, out B>(
    val first: A,
    val second: B
): Serializable {

    /**
     * Returns string representation of the [e_2] including its [first] and [second] values.
     */
    override fun toString(): String = "($first, $second)"
}
