/*
 * Thread-safe lazy value built on double-checked locking over a volatile field that holds a
 * sentinel until the first successful computation. Reads after initialization take no lock.
 * Serialization always writes an already initialized lazy holding the computed value.
 */
package k

import java.io.Serializable

internal class SynchronizedLazyImpl<T>(initializer: () -> T, lock: Any? = null) : kotlin.Lazy<T>, Serializable {
	private var initializer: (() -> T)? = initializer
	@Volatile
	private var _value: Any? = UNINITIALIZED_VALUE
	private val lock = lock ?: this

	override val value: T
		get() {
			val _v1 = _value
			// This fast path is lock-free and correct only because _value is volatile.
			if (_v1 !== UNINITIALIZED_VALUE) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}

			return synchronized(lock) {
				val _v2 = _value
				// The value is checked again under the lock because another thread may have
				// finished initializing while this one waited.
				if (_v2 !== UNINITIALIZED_VALUE) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				} else {
					val typedValue = initializer!!()
					_value = typedValue
					// The initializer is dropped only after success, so if it throws, _value stays
					// unset and a later read retries.
					initializer = null
					typedValue
				}
			}
		}

	override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

	override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

	// Serialized as an already initialized lazy holding the computed value
	private fun writeReplace(): Any = InitializedLazyImpl(value)
}

/**
 * This private sentinel marks "not computed" so that a legitimately null value still counts as
 * initialized.
 */
internal object UNINITIALIZED_VALUE

/**
 * A lazy whose value is already known.
 */
internal class InitializedLazyImpl<out T>(override val value: T) : Lazy<T>, Serializable {
	override fun isInitialized(): Boolean = true

	override fun toString(): String = value.toString()
}
