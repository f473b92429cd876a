/*
 * Turns a device info into "manufacturer marketName"; its input is cast, so other types throw.
 */
package app.device

import com.jaredrummler.android.device.DeviceName
import io.reactivex.functions.Function

internal object InfoFormatter : Function<Any, String> {
    override fun apply(info: Any) = (info as DeviceName.DeviceInfo).let { it.manufacturer + " " + it.marketName }
}
