/*
 * Fetches the device's public IP and its country as JSON and exposes them through the GeoInfo
 * getters. fetch downloads the body through UrlFetcher on the io scheduler, and Gson maps it onto
 * the private fields. The teleport.myip system property can replace the default URL.
 */
package app.geoip

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Passes nulls to GeoInfo because Gson fills the subclass fields, and the overridden getters read
 * those. city stays null, so describe shows only the code.
 */
class MyIpInfo protected constructor() : GeoInfo(null, null, null) {

    companion object {

        fun fetch(): Single<MyIpInfo> =
            UrlFetcher.fetch(System.getProperty("teleport.myip", "https://api.myip.com")).map(MyIpParser)

        private object MyIpParser : Function<String, MyIpInfo> {
            override fun apply(json: String): MyIpInfo = Gson().fromJson(json, MyIpInfo::class.java)
        }
    }

    @SerializedName("ip")
    var ip: String? = null

    @SerializedName("country")
    private var jsonCountryName: String? = null
    override val countryName: String? get() = jsonCountryName

    @SerializedName("cc")
    private var jsonCountryCode: String? = null
    override val countryCode: String? get() = jsonCountryCode

    /**
     * Equality and hashCode cover ip and both country values but not city.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is MyIpInfo
            && this.ip == other.ip
            && this.countryName == other.countryName
            && this.countryCode == other.countryCode
            )

    override fun hashCode(): Int {
        var result = ip?.hashCode() ?: 0
        result = 31 * result + (countryName?.hashCode() ?: 0)
        result = 31 * result + (countryCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "MyIpIpInfo(ip=$ip, countryName=$countryName, countryCode=$countryCode)"
}
