/*
 * Supplies the device model, a device type from resources, and a nickname. getNickname reads four
 * settings in a fixed order and emits the first non-null one. If all four are null, the Maybe is
 * empty and switchIfEmpty asks the device-name library through DeviceInfoEmitter and formats the
 * answer with InfoFormatter. If that lookup errors, it emits deviceModel instead.
 */
package app.device

import android.provider.Settings
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import io.reactivex.Maybe
import io.reactivex.Observable

object DeviceInfo {

    /**
     * Computed once, when the object is first initialised.
     */
    val deviceModel: String =
        android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL

    /**
     * Read again on each access, so it follows the current resource configuration.
     */
    val deviceType: String
        get() = App
                .getContext()
                .resources
                .getString(R.string.device_type)

    fun getNickname(): Observable<String> {
        return Maybe.fromCallable<String> {
            listOfNotNull(
                Settings
                        .System
                        .getString(App.getContext().contentResolver, "bluetooth_name"),
                Settings
                        .System
                        .getString(App.getContext().contentResolver, "device_name"),
                Settings
                        .Secure
                        .getString(App.getContext().contentResolver, "bluetooth_name"),
                Settings
                        .Secure
                        .getString(App.getContext().contentResolver, "lock_screen_owner_info")
            ).firstOrNull()
        }
                .toObservable()
                .switchIfEmpty(
                        Observable
                                .create(DeviceInfoEmitter)
                                .map(InfoFormatter)
                                .onErrorReturnItem(deviceModel)
                )
    }

}
