/*
 * Holds a location as country name, country code and city, where the code "XX" marks an unknown
 * location. Subclasses keep their own parsed fields and override the getters. The nested
 * preference stores any of them by first copying the getter values into a plain GeoInfo.
 */
package app.geoip

import android.content.SharedPreferences
import app.prefs.JsonPref
import com.google.gson.annotations.SerializedName

open class GeoInfo(
    @SerializedName("_country_name") open val countryName: String?,
    @SerializedName("_country_code") open val countryCode: String?,
    @SerializedName("_city") open val city: String?
) {

    companion object {

        fun unknown() = GeoInfo("XX", "XX", null)
    }

    val isUnknown: Boolean get() = countryCode == "XX"

    /**
     * Null and empty parts are dropped, so a null city with code "DE" gives "DE".
     */
    fun describe() = listOf(city, countryCode).filter(NonEmptyPredicate).joinToString(", ")

    override fun toString(): String = "${this::class.java.simpleName}(${describe()})"

    private object NonEmptyPredicate : (String?) -> Boolean {
        override fun invoke(value: String?): Boolean = value?.isNotEmpty() == true
    }

    class GeoInfoPreference(prefs: () -> SharedPreferences, key: String) :
        JsonPref<GeoInfo>(prefs, key, GeoInfo::class.java) {

        override fun serialize(value: GeoInfo?): String? = value
            ?.let { GeoInfo(it.countryName, it.countryCode, it.city) }
            ?.run { super.serialize(this) }
    }
}
