package app.device

import android.provider.Settings
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import e.b.k.t
import h.a.j_2
import h.a.n_2

object DeviceInfo {

    /**
     * Built once, on first use of the object.
     */
    val deviceModel: String =
        android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL

    /**
     * Looked up on every access, so it follows the current resources.
     */
    val deviceType: String
        get() = App
                .context()
                .resources
                .getString(R.string.device_type)

    /**
     * All four settings are read before the first non-null one is picked in list order; an empty
     * string counts as a value and stops the search.
     */
    fun getNickname(): j_2<String> {
        return t.c(listOfNotNull(
                Settings
                        .System
                        .getString(App.context().contentResolver, "bluetooth_name"),
                Settings
                        .System
                        .getString(App.context().contentResolver, "device_name"),
                Settings
                        .Secure
                        .getString(App.context().contentResolver, "bluetooth_name"),
                Settings
                        .Secure
                        .getString(App.context().contentResolver, "lock_screen_owner_info")
        ).firstOrNull())
                .a()
                .b(
                        n_2
                                .a(DeviceInfoEmitter)
                                .c(InfoFormatter)
                                .a()
                                .c(deviceModel)
                                .b(j_2.f<String>())
                )
    }

}
