package app.device

import android.content.Context
import android.os.Build
import android.os.Looper
import c.h.a.a.c_2
import c.h.a.a.d_2
import com.alvavia.teleport.application.App
import h.a.o_2
import h.a.q_2

/**
 * Results reach the emitter through EmitterCallback.
 */
internal object DeviceInfoEmitter : q_2<c_2> {

    override fun a(emitter: o_2<c_2>) {
        val context: Context = App.context()
        val request = d_2(context.applicationContext, null)
        val callback = EmitterCallback(emitter)
        // Fall back to this device's codename and model when none were set
        if (request.c == null && request.d == null) {
            request.c = Build.DEVICE
            request.d = Build.MODEL
        }
        val task = request.a(callback)
        // Never run the lookup on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread each call starts a new thread; off it, the lookup blocks the
            // caller.
            Thread(task).start()
        } else {
            task.run()
        }
    }

}
