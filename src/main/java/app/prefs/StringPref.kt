/*
 * Property delegate for one nullable string under a fixed key; BasePref uses it to store its text.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class StringPref(
    private val preferences: () -> SharedPreferences,
    private val key: String
) {


    operator fun getValue(thisRef: Any?, property: KProperty<*>): String? =
        preferences().getString(key, null)


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) =
        preferences().edit().apply {
            // Assigning null removes the key, so a later read returns null.
            value?.let { putString(key, it) } ?: run { remove(key) }
        }.apply()
}
