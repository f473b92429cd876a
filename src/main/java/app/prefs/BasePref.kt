package app.prefs

import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Subclasses supply only the string conversion; StringPref handles reads and writes.
 */
abstract class BasePref<T>(
    preferences: () -> SharedPreferences,
    key: String
) {


    // The value is kept as a string; a value that cannot be read back yields null.
    private val storage = StringPref(preferences, key)


    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        try {
            // Any exception from deserialize, such as a malformed stored string, reads as null.
            deserialize(storage.getValue(thisRef, property))
        } catch (e: Exception) {
            null
        }


    /**
     * A null from serialize removes the key.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) =
        storage.setValue(thisRef, property, serialize(value))


    protected abstract fun serialize(value: T?): String?


    protected abstract fun deserialize(value: String?): T?
}
