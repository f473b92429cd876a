/*
 * Keeps only GeoInfo values whose isUnknown flag is false.
 */
package app.network

import app.geoip.GeoInfo
import io.reactivex.functions.Predicate

object KnownGeoInfoFilter : Predicate<GeoInfo> {
    override fun test(geo: GeoInfo): Boolean = !geo.isUnknown
}
