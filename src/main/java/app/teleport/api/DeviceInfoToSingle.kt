/*
 * Turns a device info response into a Single of RouterInfo, which fails when the response's
 * success flag is false, and the companion keeps one shared instance.
 */
package app.teleport.api

import app.api.di.RouterInfo
import app.teleport.api.response.DeviceInfoResponse
import io.reactivex.Single

class DeviceInfoToSingle : (DeviceInfoResponse) -> Single<RouterInfo> {

    override fun invoke(response: DeviceInfoResponse) = response.toSingle()

    companion object {
        val instance = DeviceInfoToSingle()
    }

}
