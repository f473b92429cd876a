/*
 * Forwards the library's device lookup result to an Rx emitter as one onNext, without completing
 * the stream.
 */
package app.device

import com.jaredrummler.android.device.DeviceName
import io.reactivex.ObservableEmitter

internal class EmitterCallback(val emitter: ObservableEmitter<DeviceName.DeviceInfo>) : DeviceName.Callback {

    override fun onFinished(deviceInfo: DeviceName.DeviceInfo, error: Exception?) {
        emitter.onNext(deviceInfo)
    }

}
