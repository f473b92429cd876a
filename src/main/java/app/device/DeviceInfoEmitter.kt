package app.device

import com.alvavia.teleport.application.App
import com.jaredrummler.android.device.DeviceName
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Results reach the emitter through EmitterCallback. The library looks up this device's codename
 * and model, off the main thread.
 */
internal object DeviceInfoEmitter : ObservableOnSubscribe<DeviceName.DeviceInfo> {

    override fun subscribe(emitter: ObservableEmitter<DeviceName.DeviceInfo>) {
        DeviceName.with(App.getContext()).request(EmitterCallback(emitter))
    }

}
