/*
 * Property delegate that stores one Boolean under a fixed key, fetching the store through the
 * lambda on each access.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.reflect.KProperty

class BooleanPref(
    private val preferences: () -> SharedPreferences,
    private val key: String
) {


    /**
     * Reads false when the key is unset.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
        preferences().getBoolean(key, false)


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
        preferences().edit().putBoolean(key, value).apply()
}
