/*
 * Maps router model codes and stored integer ids to platform values, and saves a platform as its
 * id in SharedPreferences through a property delegate.
 */
package app.network

import android.content.SharedPreferences
import app.prefs.PrefBinding
import kotlin.reflect.KProperty

enum class RouterPlatform(internal val id: Int) {
    ALIEN(1),
    HD(2),
    HD_BLACK(3),
    INSTANT(4),
    UNKNOWN(0);

    companion object {
        /**
         * Searches the five entries in order; an id outside 0 to 4 throws
         * IllegalArgumentException.
         */
        fun fromId(id: Int): RouterPlatform = RouterPlatform.values().firstOrNull { id == it.id } ?: throw IllegalArgumentException("Unknown id: $id")
        /**
         * Several codes share a platform; null or unlisted codes give UNKNOWN and never throw.
         */
        fun fromCode(code: String?): RouterPlatform = when (code) {
            "AFi-AX-R" -> ALIEN
            "AFi-R-HD" -> HD
            "AFi-R-BK" -> HD_BLACK
            "AFi-R-LR" -> HD
            "AFi-INS-R" -> INSTANT
            "AFi-Rx" -> INSTANT
            "AFi-R-G" -> HD_BLACK
            "AFi-R" -> HD
            "AFi-ALN-R" -> ALIEN
            else -> UNKNOWN
        }

        /**
         * Reads and writes call the preferences supplier on each access.
         */
        internal class PreferenceDelegate(
            preferences: () -> SharedPreferences,
            key: String
        ) {
            val store: PrefBinding = PrefBinding(preferences, key)

            operator fun getValue(thisRef: Any?, property: KProperty<*>): RouterPlatform {
                // A missing key reads as 0, so an unset preference gives UNKNOWN.
                return fromId(store.preferences().getInt(store.key, 0))
            }

            /**
             * apply() writes to disk in the background, but SharedPreferences returns the new
             * value to later reads at once.
             */
            operator fun setValue(thisRef: Any?, property: KProperty<*>, value: RouterPlatform) =
                store.preferences().edit().putInt(store.key, value.id).apply()
        }
    }
}
