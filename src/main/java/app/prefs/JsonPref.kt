/*
 * Plugs Gson into BasePref so that any class given by its Class token is stored as JSON text.
 */
package app.prefs

import android.content.SharedPreferences
import com.google.gson.Gson

abstract class JsonPref<T>(
    preferences: () -> SharedPreferences,
    key: String,
    private val type: Class<T>
) : BasePref<T>(preferences, key) {


    override fun serialize(value: T?): String? = Gson().toJson(value)


    override fun deserialize(value: String?): T? = Gson().fromJson(value, type)
}
