package app.api.di

import app.device.Result
import com.alvavia.teleport.network.teleport.api.clientid.GetDeviceInfoTimeoutException
import io.reactivex.functions.Function

/**
 * Checks the failure's cause, not the throwable itself, so a timeout thrown directly stays a
 * failure.
 */
object TimeoutErrorMapper : Function<Result<RouterInfo>, Result<RouterInfo>> {

    /**
     * The zero version then selects legacy nomination in TeleportInfoFactory.
     */
    override fun apply(routerInfo: Result<RouterInfo>) =
        when (routerInfo) {
            is Result.Failure<RouterInfo> ->
                // A timed-out device info request falls back to an empty router info
                if (routerInfo.throwable.cause is GetDeviceInfoTimeoutException) Result.success(RouterInfo(0, "", ""))
                else routerInfo
            else -> routerInfo
        }
}
