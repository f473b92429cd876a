/*
 * Stores a UUID as its canonical text form through BasePref.
 */
package app.prefs

import android.content.SharedPreferences
import java.util.UUID

class UuidPref(
    preferences: () -> SharedPreferences,
    key: String
) : BasePref<UUID>(preferences, key) {


    override fun serialize(value: UUID?): String? = value?.toString()


    /**
     * A malformed string makes fromString throw, and BasePref turns that into null.
     */
    override fun deserialize(value: String?): UUID? = value?.let { UUID.fromString(it) }
}
