/*
 * Pairs a lambda that looks up a preferences store with a key.
 */
package app.prefs

import android.content.SharedPreferences

class PrefBinding(
    val preferences: () -> SharedPreferences,
    val key: String
)
