/*
 * Holds the Gson-parsed device info reply and converts it into a Single of RouterInfo.
 */
package app.teleport.api.response

import app.api.di.RouterInfo
import com.google.gson.annotations.SerializedName
import com.alvavia.teleport.network.teleport.api.clientid.InvalidDeviceTokenException
import io.reactivex.Single

data class DeviceInfoResponse(

    @SerializedName("success")
    var success: Boolean = false,

    @SerializedName("protocol_version")
    var protocolVersion: Int = 0,

    @SerializedName("platform")
    var platform: String,

    @SerializedName("friendly_name")
    var friendlyName: String,

    @SerializedName("primary_mac")
    var primaryMac: String

) {

    /**
     * On success this builds RouterInfo from the protocol version, platform and friendly name, and
     * the primary MAC is not passed on. On failure the InvalidDeviceTokenException is wrapped as
     * the cause of a plain Throwable, so callers must check the cause to find it.
     */
    fun toSingle(): Single<RouterInfo> = when {
        success -> Single.just(RouterInfo(protocolVersion, platform, friendlyName))
        else -> Single.error(Throwable(InvalidDeviceTokenException()))
    }

    override fun toString() =
        "GetDeviceInfoResponse(success=$success, protocolVersion=$protocolVersion, platform=$platform, " +
            "friendlyName=$friendlyName, primaryMac=$primaryMac)"

}
