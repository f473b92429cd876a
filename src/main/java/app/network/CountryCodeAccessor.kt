/*
 * Property reference that reads a GeoInfo's nullable country code and can be called as a mapper.
 */
package app.network

import app.geoip.GeoInfo
import kotlin.reflect.KProperty1

val CountryCodeAccessor: KProperty1<GeoInfo, String?> = GeoInfo::countryCode
