/*
 * Same property reference as CountryCodeAccessor: it reads GeoInfo's nullable country code.
 */
package app.network

import app.geoip.GeoInfo
import kotlin.reflect.KProperty1

val CountryCodeProperty: KProperty1<GeoInfo, String?> = GeoInfo::countryCode
