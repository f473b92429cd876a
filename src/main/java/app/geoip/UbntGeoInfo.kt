/*
 * Fetches a location from an endpoint whose JSON body is an array, keeps only its first element,
 * and exposes country name, ISO code and city through the GeoInfo getters. The download runs
 * through UrlFetcher on the io scheduler, and the teleport.geoip system property can replace the
 * default URL.
 */
package app.geoip

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Gson writes the fields directly instead of going through this constructor, so the base values
 * stay null and each getter reads its own field.
 */
class UbntGeoInfo protected constructor() : GeoInfo(null, null, null) {

    companion object {

        fun fetch(): Single<UbntGeoInfo> = UrlFetcher.fetch(System.getProperty("teleport.geoip", "https://www.alvavia.com/update/amplifi/check/?d=geoip&mode=json"))
            .map(UbntParser)
            .map(FirstSelector)

        private object UbntParser : Function<String, Array<UbntGeoInfo>> {
            override fun apply(json: String): Array<UbntGeoInfo> = Gson().fromJson(json, Array<UbntGeoInfo>::class.java)
        }

        /**
         * An empty array makes first() throw NoSuchElementException. The map operator catches it
         * and delivers it to the subscriber as an error.
         */
        private object FirstSelector : Function<Array<UbntGeoInfo>, UbntGeoInfo> {
            override fun apply(infos: Array<UbntGeoInfo>): UbntGeoInfo = infos!!.first()
        }
    }

    @SerializedName("country_name")
    var jsonCountryName: String? = null
    override val countryName: String? get() = jsonCountryName

    @SerializedName("country_iso_code")
    var jsonCountryCode: String? = null
    override val countryCode: String? get() = jsonCountryCode

    @SerializedName("city_name")
    var jsonCity: String? = null
    override val city: String? get() = jsonCity

    /**
     * All three values count here, and hashCode combines the same three in the same order.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is UbntGeoInfo
            && this.countryName == other.countryName
            && this.countryCode == other.countryCode
            && this.city == other.city
            )

    override fun hashCode(): Int {
        var result = countryName?.hashCode() ?: 0
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "UbntIpInfo(countryName=$countryName, countryCode=$countryCode, city=$city)"
}
