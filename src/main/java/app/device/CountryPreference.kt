package app.device

import android.content.SharedPreferences
import app.prefs.BasePref
import c.k.b.b
import c.k.b.c_2

class CountryPreference(preferences: () -> SharedPreferences,
                        key: String) : BasePref<c_2?>(
        preferences, key
) {

    /**
     * A null country, or one with a null stored field, serializes to null.
     */
    override fun serialize(value: c_2?): String? {
        return value?.a_4?.a()
    }

    override fun deserialize(value: String?): c_2? {
        // A missing stored value reads back as null, not as a country.
        return if (value != null) {
            c_2(b.a(value))
        } else {
            null
        }
    }
}
